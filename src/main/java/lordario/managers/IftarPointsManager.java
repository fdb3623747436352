/*
 * Declares an empty class with no fields or methods.
 */
package lordario.managers;

public class IftarPointsManager {}
