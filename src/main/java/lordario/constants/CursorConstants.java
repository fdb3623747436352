/*
 * Lists the names of the columns in search-result rows read through a cursor; each value names one
 * column, and all fourteen values differ.
 */
package lordario.constants;

/**
 * This class use for cursor.
 */

public class CursorConstants {

    // search Constant

    public static final String COLUMN_PHOTO = "photosCount";
    /**
     * A column is found by its name string, so a value changed here without changing where the
     * rows are built leaves that column unfound.
     */
    public static final String COLUMN_REVIEW = "reviewsCount";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_RATING = "ratingValue";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CATEGORY_ID = "categoryId";
    public static final String COLUMN_CATEGORY_NAME = "categoryName";
    public static final String COLUMN_X = "x";
    public static final String COLUMN_Y = "y";
    public static final String COLUMN_DATATYPE = "dataType";
    public static final String COLUMN_ISCS = "iscs";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CITY_NAME = "cityName";
}
