/*
 * Groups string constants that other code can use as preference key names.
 */
package lordario.preferences;

public interface PrefKeys {
    String LASTLOGIN = "lastlogin";
    String LASTPASS = "lastpass";
    String REMEMBERME = "rememberme";

    String FIRSTLATLONG = "firstlatlong";
    String UPDATEDLATLNG = "updateLatLng";
}
