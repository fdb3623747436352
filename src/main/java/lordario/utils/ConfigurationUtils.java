/*
 * Declares an empty public utility class with no fields or methods.
 */
package lordario.utils;

public class ConfigurationUtils {
}
