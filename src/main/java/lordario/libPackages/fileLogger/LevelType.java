/*
 * Single-letter log levels; FileSessionLogger writes the constant's name into each log line.
 */
package lordario.libPackages.fileLogger;

public enum LevelType {
    v,
    d,
    i,
    e,
    w
}
