package lordario.structures.app;

/**
 * One row of the category search list: a category or a subcategory by id and name. type holds
 * the simple class name of what the row stands for, POICategory or POISubcategory.
 */
public class CategoryModel {
    private int id = -1;
    private String name = "";
    private String type = "";

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
