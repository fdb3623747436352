package lordario.structures.app;

/**
 * A place the server already knows under a similar name, shown while a missing place is added.
 */
public class DuplicatePlace {
    private final String name;
    private final String address;

    public DuplicatePlace(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}
