package lordario.libPackages.fileLogger;

/**
 * name() goes into log file names, so renaming a constant changes the names of new files.
 */
public enum FileType {
    log,//text file
}
