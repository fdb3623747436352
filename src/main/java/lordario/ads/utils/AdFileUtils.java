package lordario.ads.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import lordario.utils.DateTimeUtils;

public class AdFileUtils {

    /*
        Method to create random Ad Image JPG Name. Name is set
        with respect to current dateTime stamp.
     */
    private static String getRandomAdImageJPGFileName(){
        // The name is unique only to the second. Two images saved in the same second get the same
        // name.
        return "ad_img_"+ DateTimeUtils.getCurrentTimeStampInFormat("yyyyMMddHHmmss")+".jpg";
    }

    /*
        Method to get Ad image cache directory and if it doesn't exist, it will
        create one.
     */
    private static File createAndGetAdCacheDirectory(Context context){
        File out = new File(getAdCacheDirectoryPath(context));
        // Returns null when the directory is absent and cannot be created, and callers must handle
        // that.
        return (out.isDirectory() || out.mkdirs()) ? out : null;
    }

    /*
        Method to get the generic Ad Image Cache Directory path
     */
    private static String getAdCacheDirectoryPath(Context context){
        return context.getFilesDir()
                + File.separator +"ads"
                + File.separator +"cache"+File.separator;
    }

    /*
        Method to create file for provided ad bitmap. It will create a new File in AdCache Directory
        for the input bitmap. The File Name will be like "ad_img_20180619145134.jpg".
     */
    public static File createAdImageFileForBitmap(Context context, Bitmap inputBitmap){
        // Returns null if the cache directory is unavailable or any step throws.
        File file;
        File adCacheDirectoryFile = createAndGetAdCacheDirectory(context);
        if(adCacheDirectoryFile != null){
            String imgFilePath = adCacheDirectoryFile.getPath();
            try {
                String baseName = getRandomAdImageJPGFileName();
                file = new File(imgFilePath, baseName);
                // False when a file with this name already exists. A numbered name is then tried
                // until a new file is created.
                boolean newFile = file.createNewFile();
                for (int i = 1; !newFile; i++) {
                    file = new File(imgFilePath, baseName.replace(".jpg", "_" + i + ".jpg"));
                    newFile = file.createNewFile();
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 100 is the least compression. The whole JPEG is held in memory before it
                // is written.
                inputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapData = bos.toByteArray();

                if (newFile) {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(bitmapData);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                }
            } catch (Exception e){
                file = null;
                e.printStackTrace();
            }
        } else {
            file = null;
        }
        return file;
    }

    /*
        Method to delete the provided Ad Image File
     */
    private static boolean deleteAdImageFile(File file){
        return file != null && file.delete();
    }

    /*
        Method to delete all files from Ad Cache Directory
     */
    public static void deleteAllAdImageFiles(Context context){
        File adCacheDirectoryFile = new File(getAdCacheDirectoryPath(context));
        // Does nothing if the directory does not exist. Failed deletions are ignored, and no
        // subdirectory is recursed into.
        if(adCacheDirectoryFile.isDirectory()) {
            String[] children = adCacheDirectoryFile.list();
            for (String aChildren : children) {
                deleteAdImageFile(new File(adCacheDirectoryFile, aChildren));
            }
        }
    }
}
