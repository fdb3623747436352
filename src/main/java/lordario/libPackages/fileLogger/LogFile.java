/*
 * Mutable record of the active session file's directory, name, extension, type and creation
 * timestamp.
 */
package lordario.libPackages.fileLogger;

public class LogFile {
    public String  dateCreated = null;
    public FileType  fileType =null;
    public String  dirPath =null;
    public String   fileName= null;
    public String   fileExtension= null;
}
