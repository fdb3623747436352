/*
 * Writes timestamped log lines to one file per session through a single shared instance.
 * createNewSession makes sure the log directory exists, builds a timestamped file name, creates
 * the file and records it as the active LogFile. The i and e methods append to that file until
 * endSession clears it. Any write made with no active session is dropped.
 */
package lordario.libPackages.fileLogger;

import android.content.Context;

import lordario.utils.DateTimeUtils;
import lordario.utils.StringUtils;

public class FileSessionLogger {
    private static FileSessionLogger mInstance;
    private Context mContext;
    private LogFile lastCreatedLogFile = null;
    private  FileSessionLogger(Context context){
        try{
            mContext = context;
        }catch (Exception e){
            e.printStackTrace();
            mInstance = null;
        }
    }

    /**
     * The context is only used on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static FileSessionLogger getInstance(Context context){
        if(mInstance == null){
            mInstance = new FileSessionLogger(context);
        }
        return mInstance;
    }

    private void writeContent(LevelType levelType , String code , String text){
        if(lastCreatedLogFile == null){
            // no active session
            return;
        }

        String timeStamp = DateTimeUtils.getCurrentTimeStamp();
        // Produces lines such as "<timestamp> : e/NET: timeout" for code "NET" and text "timeout".
        String textToLog = timeStamp+" : " +levelType.name()+"/"+code+": "+text;
        FileUtils.appendFileContent(lastCreatedLogFile.dirPath , lastCreatedLogFile.fileName , textToLog);
    }

    public void i(String code , String text){
        writeContent(LevelType.i, code, text);
    }

    public void e(String code , String text){
        writeContent(LevelType.e, code, text);
    }

    public void createNewSession( FileType fileType ,String fileNamePostFix , String fileExtension){
        
        
        if(!FileUtils.isDirectoryExists(FileUtils.getLogDirPath(mContext))){
            FileUtils.createDirectory(FileUtils.getLogDirPath(mContext));
        }
        // Builds a name of the form tplmaps-<fileType>-<yyyyMMdd-HHmmss>[-postfix]<extension>. For
        // example, type log, postfix "nav" and extension "txt" give "tplmaps-log-<stamp>-nav.txt".
        String fullNewFileName = "tplmaps-";
        String timeStamp = DateTimeUtils.getCurrentTimeStampInFormat( "yyyyMMdd-HHmmss");

        fullNewFileName+=fileType.name()+"-"+timeStamp;
        boolean isNewFileCreated = false;
        if(FileUtils.isDirectoryExists(FileUtils.getLogDirPath(mContext))){
            if(StringUtils.isValidString(fileNamePostFix)){
                fullNewFileName+="-"+fileNamePostFix;
            }
            // Adds the leading dot when the caller passes a bare extension such as "txt". A null
            // extension throws here.
            if(!fileExtension.contains(".")){
                fileExtension = "." + fileExtension;
            }
            fullNewFileName+=fileExtension;
            // createFile also returns true if the file already exists, so two sessions started
            // within the same second with the same postfix share one file.
            isNewFileCreated = FileUtils.createFile(FileUtils.getLogDirPath(mContext) , fullNewFileName);
        }

        // If the file could not be created, any earlier session stays active.
        if(isNewFileCreated){
            lastCreatedLogFile = new LogFile();
            lastCreatedLogFile.dirPath = FileUtils.getLogDirPath(mContext);
            lastCreatedLogFile.fileName = fullNewFileName;
            if(!fileExtension.contains(".")){
                fileExtension = "." + fileExtension;
            }
            lastCreatedLogFile.fileExtension = fileExtension;
            lastCreatedLogFile.fileType = fileType;
            lastCreatedLogFile.dateCreated = DateTimeUtils.getCurrentTimeStamp();
        }
    }
    public void endSession(){
        lastCreatedLogFile = null;
    }
}
