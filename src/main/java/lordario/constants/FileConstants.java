package lordario.constants;

/**
 * This class defines file constants.
 */

public class FileConstants {
    /**
     * This is only a prefix. The trailing underscore keeps it separate from whatever is appended
     * to form the full file name.
     */
    public static final String FILE_NAME_FEEDBACK = "tplmaps_feedback_";
}
