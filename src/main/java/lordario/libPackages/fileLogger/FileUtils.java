/*
 * Filesystem helpers for the session logger. They check for and create the log directory and
 * files, and append text to an existing file. A further helper checks and requests storage
 * permission. The file methods look up existence again on each call and do nothing when the
 * directory or file is missing.
 */
package lordario.libPackages.fileLogger;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import lordario.utils.PermissionUtils;

public class FileUtils {
	/**
	 * Appended to the application directory path returned by lordario.utils.FileUtils.
	 */
	private static final String LOG_DIR_PATH = "/Logs/Debug";

	/**
	 * Opens the file in append mode and closes it in the finally block. The content is written
	 * exactly as given. An IOException is printed and not rethrown.
	 */
	public static void appendFileContent(String dirPath, String fileName, String content) {
		try {
			if (isDirectoryExists(dirPath)) {
				File appDir = new File(dirPath);
				if (isFileExists(dirPath, fileName)) {
					File file = new File(appDir, fileName);
					FileWriter filewriter = new FileWriter(file, true);
					try {
						filewriter.append(content);
						filewriter.flush();
					} finally {
						filewriter.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void createDirectory(String dirPath) {
		File appDir = new File(dirPath);
		if (!isDirectoryExists(dirPath)) {
			appDir.mkdirs();
		}
	}

	/**
	 * Returns true when the file was newly created or already existed. Returns false when the
	 * directory is missing or creation fails.
	 */
	public static boolean createFile(String dirPath, String fileName) {
		boolean isNewFileCreated = false;
		if (isDirectoryExists(dirPath)) {
			File appDir = new File(dirPath);
			File f = new File(appDir, fileName);
			try {
				if (!isFileExists(dirPath, fileName)) {
					if (f.createNewFile()) {
						isNewFileCreated = true;
					}
				} else {
					isNewFileCreated = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isNewFileCreated;
	}

	public static String getLogDirPath(Context context) {
		return lordario.utils.FileUtils.getTPLMapsDirectoryPath(context) + LOG_DIR_PATH;
	}

	public static boolean isDirectoryExists(String dirPath) {
		boolean isExists = false;
		File appDir = new File(dirPath);
		// exists() is also true for a regular file at this path, not only a directory.
		if (appDir.exists()) {
			isExists = true;
		}
		return isExists;
	}

	private static boolean isFileExists(String dirPath, String fileName) {
		File file;
		boolean isExists = false;
		if (isDirectoryExists(dirPath)) {
			File appDir = new File(dirPath);
			file = new File(appDir, fileName);
			isExists = file.exists();
		}
		return isExists;
	}
	/**
	 * Below API 23, storage permission is granted at install time, so the method returns true.
	 * From API 23 on it returns false while the permission is missing and starts a request without
	 * waiting for the result.
	 */
	public static boolean requestAndCheckStoragePermissionIfGranted(Activity context) {
		boolean isPermissionGranted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			isPermissionGranted = PermissionUtils.isStoragePermissionGranted(context);
			if (!isPermissionGranted){
				PermissionUtils.requestStoragePermission(context);
			}
		}
		return isPermissionGranted ;
	}
}
