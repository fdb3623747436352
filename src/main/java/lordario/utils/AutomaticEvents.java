package lordario.utils;

/**
 * Names of automatically tracked analytics events, all prefixed "$ae_". The string values are what
 * gets recorded, so changing one separates new events from earlier ones.
 */
public class AutomaticEvents {
    // new user appeared
    public static final String FIRST_OPEN = "$ae_first_open";

    // app version updated
    public static final String VERSION_UPDATED = "$ae_updated_version";

    // same app version code updated
    public static final String APP_UPDATED = "$ae_updated";

    // current session started
    public static final String SESSION = "$ae_session";

    // timer cached session length
    public static final String SESSION_LENGTH = "$ae_session_length";

    // total cached app sessions
    public static final String TOTAL_SESSIONS = "$ae_total_app_sessions";

    // sum of all cached sessions lengths
    public static final String TOTAL_SESSIONS_LENGTH = "$ae_total_app_session_length";

    // app crashed
    public static final String APP_CRASHED = "$ae_crashed";

    // crash reason of the crashed app
    public static final String APP_CRASHED_REASON = "$ae_crashed_reason";

}
