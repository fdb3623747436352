package lordario.structures.app;

/**
 * A city of the fixed city list, by server id and name. Both are set once in the constructor.
 */
public class City {
    private final int id;
    private final String name;

    public City(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
