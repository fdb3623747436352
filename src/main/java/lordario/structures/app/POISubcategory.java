/*
 * Holds a subcategory id, its category id and a name. Both ids default to -1 and the name to an
 * empty string until their setters run.
 */
package lordario.structures.app;

public class POISubcategory {
    private int subcatId = -1;
    private int catId = -1;
    private String subcatName = "";

    public int getCatId() {
        return catId;
    }

    public int getSubcatId() {
        return subcatId;
    }

    public String getSubcatName() {
        return subcatName;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setSubcatId(int subcatId) {
        this.subcatId = subcatId;
    }

    public void setSubcatName(String subcatName) {
        this.subcatName = subcatName;
    }
}
