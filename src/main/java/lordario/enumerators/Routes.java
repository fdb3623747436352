/*
 * Maps route names from the server to display labels.
 */
package lordario.enumerators;

public class Routes {

    public static final String SHORTEST = "Shortest";
    public static final String FASTEST = "Fastest";
    public static final String SECONDFastesttext = "Second Fastest";

    public static String getRoutes(String route) {

        // Matching is on the lowercased input, so "SHORTEST" also gives "Shortest"; an unmatched
        // name is returned unchanged, and a null name throws NullPointerException.
        switch (route.toLowerCase()) {
            case "shortest"://shortest
                return SHORTEST;

            case "1st route - fastest"://fastest
                return FASTEST;

            case "second_fastest"://Second fastest
                return SECONDFastesttext;

            default:
                return route;
        }
    }

}
