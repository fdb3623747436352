package lordario.libPackages.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import lordario.utils.CommonUtilities;

/**
 * Prepares picked and captured photos for display and upload: reads their EXIF rotation, scales
 * them to a maximum side, turns them upright and writes them back.
 */
public class ImageProcessor {

    private static final String TAG = ImageProcessor.class.getSimpleName();

    private static final int JPEG_QUALITY = 90;

    /**
     * @return the clockwise rotation in degrees (0, 90, 180 or 270) that the file's EXIF
     * orientation asks for; 0 when the path is empty or the file has no such tag
     */
    public static int getImageOrientation(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            CommonUtilities.log_e(TAG, "getImageOrientation(): " + e.getMessage());
        }
        return 0;
    }

    /**
     * Scales bitmap so its longer side is at most maxDimension, then rotates it by orientation
     * degrees. A smaller image is not enlarged. For example, 4000x3000 with maxDimension 2400 and
     * orientation 90 gives 1800x2400.
     *
     * @return the new bitmap, or null when bitmap is null
     */
    public static Bitmap scaleAndRotate(Bitmap bitmap, int maxDimension, int orientation) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = 1f;
        int longerSide = Math.max(width, height);
        if (maxDimension > 0 && longerSide > maxDimension) {
            scale = (float) maxDimension / longerSide;
        }
        if (scale == 1f && orientation % 360 == 0) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        if (orientation % 360 != 0) {
            matrix.postRotate(orientation);
        }
        // The source bitmap is left alone; the caller may still show it.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Writes bitmap over the file at uri's path: PNG for a .png file, otherwise JPEG. Failures
     * are logged and leave the file as it was written so far.
     */
    public static void saveBitmap(Uri uri, Bitmap bitmap) {
        if (uri == null || bitmap == null || TextUtils.isEmpty(uri.getPath())) {
            CommonUtilities.log_e(TAG, "saveBitmap(): nothing to save");
            return;
        }
        File file = new File(uri.getPath());
        Bitmap.CompressFormat format = file.getName().toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(file, false);
            bitmap.compress(format, JPEG_QUALITY, stream);
            stream.flush();
        } catch (IOException e) {
            CommonUtilities.log_e(TAG, "saveBitmap(): " + e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    CommonUtilities.log_e(TAG, "saveBitmap(): " + e.getMessage());
                }
            }
        }
    }

    /**
     * Decodes the image at uri (file, content, or a bare file path) no larger than the screen,
     * turned upright when it is a file with an EXIF orientation.
     *
     * @return the bitmap, or null when uri cannot be read or decoded
     */
    public static Bitmap getScaledBitmapFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        // A bare path such as "/storage/emulated/0/a.jpg" has no scheme; it is read as a file.
        if (uri.getScheme() == null && !TextUtils.isEmpty(uri.getPath())) {
            uri = Uri.fromFile(new File(uri.getPath()));
        }
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int maxDimension = Math.max(metrics.widthPixels, metrics.heightPixels);
            Bitmap bitmap = ImageUtils.getBitmapFromUri(context, uri, maxDimension, maxDimension);
            if (bitmap == null) {
                return null;
            }
            int orientation = "file".equals(uri.getScheme()) ? getImageOrientation(uri.getPath()) : 0;
            return scaleAndRotate(bitmap, maxDimension, orientation);
        } catch (IOException | SecurityException e) {
            CommonUtilities.log_e(TAG, "getScaledBitmapFromUri(): " + e.getMessage());
        }
        return null;
    }
}
