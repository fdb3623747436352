/*
 * Resolves and creates the app's folders under the app-specific external files area, copies and
 * reads files, and empties cached recordings and downloads. Most getters build on
 * getTPLMapsDirectoryPath or getExternalFilesDir and call mkdirs when the folder is missing, so
 * callers receive a path that has at least been asked into existence. The offline-map Data and Zip
 * folders are split by language through AppPreferences, so turning Urdu on or off changes which
 * folder is returned and cleared. Gallery images are copied into the profile-pictures folder and
 * returned as a shareable Uri.
 */
package lordario.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import lordario.preferences.AppPreferences;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Returns true only if the Files folder exists after the creation attempt, so false means
     * mkdirs could not create it.
     */
    public static boolean isTPLMapsDirectoryPath(Context context) {

        final File directoryFile = context.getExternalFilesDir("/Files");
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        return directoryFile.exists();
    }

    /**
     * Every Files-based getter below builds its subfolder on this path string.
     */
    public static String getTPLMapsDirectoryPath(Context context) {

        final File externalDirectory = context.getExternalFilesDir("/Files");
        if (!externalDirectory.exists()) {
            externalDirectory.mkdirs();
        }
        return externalDirectory.getPath();
    }

    public static File getTempScreenshotsDirectory(Context context) {
        // This folder is Temp/Screenshots at the external files root. It is separate from
        // Files/Screenshots, which getSceenshotsDirectory returns.
        File directoryFile = new File(getScreenshotMapsDirectory(context).getAbsolutePath());
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        return directoryFile;
    }

    private static File getScreenshotMapsDirectory(Context context) {
        final File directoryFile = context.getExternalFilesDir("/Temp/Screenshots");
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        return directoryFile;

    }

    public static File getSceenshotsDirectory(Context context) {
        File file = new File(getTPLMapsDirectoryPath(context) + "/Screenshots");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getPOIDetailDirectory(Context context) {
        File file = new File(getTPLMapsDirectoryPath(context) + "/Temp/POI detail");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }


    public static String getVoiceInputReviewFilePath(Context context, String fileExtension) {
        // Builds a path without creating the file. The extension is appended directly, so ".mp3"
        // gives .../VoiceInputReviews/voice_review_file.mp3.
        return getVoiceInputReviewsDirectory(context).getAbsolutePath() + "/" + "voice_review_file" + fileExtension;
    }

    private static File getVoiceInputReviewsDirectory(Context context) {
        File file = new File(getTPLMapsDirectoryPath(context) + "/VoiceInputReviews");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getCnGPakDirectory(Context context) {
        File file = new File(getTPLMapsDirectoryPath(context) + "/CleanAndGreenPakistan");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getCNGPakImageDirectory(Context context) {
        File file = new File(getTPLMapsDirectoryPath(context) + "/Temp/Clean And Green");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getFeedbackPicturesDirectory(Context context) {
        File file = new File(getTPLMapsDirectoryPath(context) + "/Temp/Feedback Pictures");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private static File getProfilePicturesDirectory(Context context) {
        File file = new File(getTPLMapsDirectoryPath(context) + "/Temp/Profile Pictures");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private static String getProfilePicturesDirectoryPath(Context context) {
        return getProfilePicturesDirectory(context).getPath();
    }

    public static File getSensorLogsDirectory(Context context) {

        File file = new File(FileUtils.getTPLMapsDirectoryPath(context) + "/Logs/Sensor");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private static File getOfflineMapsDirectory(Context context) {
        File directoryFile = context.getExternalFilesDir("/Maps/Offline");
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        return directoryFile;
    }

    public static void clearVoiceInputReviewsDirectory(Context context) {
        // Only direct children are deleted. A non-empty subfolder survives because File.delete
        // cannot remove a directory that still has contents.
        File file = new File(getVoiceInputReviewsDirectory(context).getAbsolutePath());
        File[] files = file.listFiles();
        if (files != null) {
            for (File file2 : files) {
                file2.delete();
            }
        }
    }

    public static File getOfflineMapsDataDirectory(Context context) {
        // For example, with Urdu enabled the result is …/Maps/Offline/Data/Urdu. The Data parent
        // is made first and the language folder second.
        File directoryFile = new File(getOfflineMapsDirectory(context).getAbsolutePath() + File.separator + "Data");
        if (!(directoryFile.exists())) {
            directoryFile.mkdirs();
        }
        String separator = File.separator;
        String locale = AppPreferences.getInstance(context).isUrduEnabled() ? "Urdu" : "English";
        directoryFile = new File(directoryFile + separator + locale);
        if (!(directoryFile.exists())) {
            directoryFile.mkdirs();
        }

        return directoryFile;
    }

    public static File getOfflineMapsZipDirectory(Context context) {
        // Mirrors the Data layout: with Urdu off, for example, the result is
        // …/Maps/Offline/Zip/English.
        File directoryFile = new File(getOfflineMapsDirectory(context).getAbsolutePath() + File.separator + "Zip");
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        String separator = File.separator;
        String locale = AppPreferences.getInstance(context).isUrduEnabled() ? "Urdu" : "English";
        directoryFile = new File(directoryFile + separator + locale);
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        return directoryFile;
    }

    /**
     * Clears all the offline maps zip files in the offline maps zip directory
     */
    public static void clearOfflineMapsZipDirectory(Context context) {
        // Removes the current language's Zip folder itself, not just what it holds; the getter
        // recreates it on its next call. The other language's folder is left alone.
        deleteDirectory(getOfflineMapsZipDirectory(context));
    }

    public static void clearOfflineMapsDataDirectory(Context context) {
        deleteDirectory(getOfflineMapsDataDirectory(context));
    }

    /**
     * Clears all zip files in the offline maps zip directory which do not match the zip file path of
     * the offline maps download request
     */
    public static void clearOfflineMapsZipDirectoryByConstraint(Context context, String zipFilePath) {
        File file = new File(getOfflineMapsZipDirectory(context).getAbsolutePath());
        File[] files = file.listFiles();
        if (files != null) {
            for (File file2 : files) {
                // The comparison is an exact string match on absolute paths, so a zipFilePath
                // written in any other form matches nothing and every file is deleted.
                if (!file2.getAbsolutePath().equals(zipFilePath))
                    file2.delete();
            }
        }
    }

    public static Uri copyGalleryImageToTplMapsDirectory(Context context, Uri selectedImage,
                                                         String newProfilePhotoFileName) {

        if (selectedImage == null) {
            CommonUtilities.log_e(TAG,
                    "copyGalleryImageToTplMapsDirectory: uri object is null");
            return null;
        }

        // The MediaStore DATA column is queried to get a file-system path for the chosen image.
        String[] filePath = {MediaStore.Images.Media.DATA};
        Cursor cursor = context
                .getContentResolver()
                .query(selectedImage, filePath, null, null, null);
        // The context must be an Activity, or this cast throws. startManagingCursor ties the
        // cursor to that activity's lifecycle, which is why the cursor is not closed here.
        Activity activity = (Activity) context;
        activity.startManagingCursor(cursor);
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(filePath[0]);
                cursor.moveToFirst();

                File sourceFile = new File(cursor.getString(columnIndex));

                // The copy is named newProfilePhotoFileName plus ".jpg" and replaces any earlier
                // file with that name.
                File destinationFile = new File(getProfilePicturesDirectoryPath(context),
                        newProfilePhotoFileName + ".jpg");

                copyFile(sourceFile, destinationFile);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    return FileProvider.getUriForFile(context, "com.miratix.tplmaps.lordario.providers.MyFileProvider"
                            , destinationFile);
                }else {
                    return Uri.fromFile(destinationFile);

                }

            } catch (Exception e) {
                // A missing column, an empty cursor or a failed copy all end in a null return.
                e.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }

    public static File createFileFromInputStream(InputStream inputStream, String filePath) {
        try {
            File file = new File(filePath);
            // Creates or truncates the file at filePath, whose parent folder must already exist.
            // The stream is copied 1 KB at a time until read returns 0 or -1. On IOException the
            // method logs and returns null.
            OutputStream outputStream = new FileOutputStream(file);
            byte buffer[] = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.close();
            inputStream.close();
            return file;
        } catch (IOException e) {
            CommonUtilities.log_e(TAG, "Failed to create file from input stream.");
            CommonUtilities.log_e(TAG, e.toString());
        }
        return null;
    }

    public static byte[] getBytes(File file) throws FileNotFoundException {
        if (file == null) {
            return null;
        }
        CommonUtilities.log_i(TAG, file.exists() + "!!");
        // A missing file throws FileNotFoundException from this constructor. A read error later on
        // is logged, and the bytes read before it are still returned.
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        try {
            for (int readNum; (readNum = fis.read(b)) != -1; ) {
                bos.write(b, 0, readNum);
                CommonUtilities.log_i(TAG, "read " + readNum + " bytes");

            }
        } catch (IOException ex) {
            CommonUtilities.log_e(TAG, "error");
        } finally {
            try {
                fis.close();
            } catch (IOException ignored) {
            }
        }
        return bos.toByteArray();
    }

    private static void copyFile(File sourceFile, File destFile)
            throws IOException {
        FileChannel source = null;
        FileChannel destination = null;
        source = new FileInputStream(sourceFile).getChannel();
        destination = new FileOutputStream(destFile).getChannel();
        try {
            // The whole source is copied in a single transferTo call into the destination, which
            // FileOutputStream has already truncated.
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            destination.close();
        }
    }


    /**
     * Works depth first: children are removed before their parent because File.delete only removes
     * empty directories. A missing directory makes this a no-op.
     */
    private static void deleteDirectory(File directory) {
        if (directory.exists()) {
            if (directory.isDirectory()) {
                File[] children = directory.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (child.isDirectory()) {
                            deleteDirectory(child);
                        } else {
                            child.delete();
                        }
                    }
                }
            }
            directory.delete();
        }
    }

    public static String getPath(Context context, Uri uri) {
        // With no cursor, the Uri's own path is returned. Otherwise the DATA column of the first
        // row is returned and the cursor is closed.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }
}
