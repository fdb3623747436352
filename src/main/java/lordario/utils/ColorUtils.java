/*
 * Declares an empty utility class with no fields or methods.
 */
package lordario.utils;

public class ColorUtils
{
}
