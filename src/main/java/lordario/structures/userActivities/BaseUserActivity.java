package lordario.structures.userActivities;

/**
 * Every new user activity should extend BaseUserActivity
 */

public class BaseUserActivity {

    /**
     * Holds no state; subclasses carry all the data.
     */
    public BaseUserActivity() {
    }
}
