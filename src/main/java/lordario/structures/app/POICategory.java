package lordario.structures.app;

/**
 * POI category by id and name. An empty category has id 0 and name "". The setters return the
 * category itself, so calls can be chained.
 */
public class POICategory {
    private int id = 0;
    private String name = "";

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public POICategory setId(int id) {
        this.id = id;
        return this;
    }

    public POICategory setName(String name) {
        this.name = name;
        return this;
    }
}
