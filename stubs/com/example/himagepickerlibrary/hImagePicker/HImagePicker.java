// Stand-in for HImagePicker (the library is not served here): picks images through the
// platform's ACTION_GET_CONTENT chooser (with an ACTION_IMAGE_CAPTURE camera shot beside it when
// the config shows the camera), copies them into the config's folder and hands them to the
// config's ClassIImagesPick.ImagePick listener; in crop mode the picked image goes on to the
// image cropper's CropImageActivity instead.
package com.example.himagepickerlibrary.hImagePicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.esafirm.imagepicker.model.Image;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import models.ConfigIPicker;

/**
 * Image picker, one pick at a time.
 */
public class HImagePicker {
    private static final String TAG = HImagePicker.class.getSimpleName();
    /**
     * Request code of a pick; the callers check their results against it.
     */
    private static final int REQUEST_CODE_IMAGE_PICKER = 553;

    private static HImagePicker sInstance;
    private ConfigIPicker mConfig;
    private boolean mPending = false;

    private HImagePicker() {
    }

    public static synchronized HImagePicker getInstance() {
        if (sInstance == null) {
            sInstance = new HImagePicker();
        }
        return sInstance;
    }

    /**
     * Sets the options of the next pick.
     */
    public HImagePicker config(ConfigIPicker config) {
        mConfig = config;
        return this;
    }

    /**
     * Opens the platform's picker from the config's activity or fragment. Nothing opens when the
     * selection is already full.
     */
    public void load() {
        if (mConfig == null || mConfig.getActivity() == null) {
            Log.e(TAG, "load(): no config or no activity to start the picker from");
            return;
        }
        int remaining = mConfig.getLimit() - mConfig.getIncluded().size();
        if (remaining <= 0) {
            Log.i(TAG, "load(): the selection is full");
            return;
        }
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        if (remaining > 1) {
            gallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent intent = gallery;
        if (mConfig.isShowCamera()) {
            intent = Intent.createChooser(gallery, null);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        mPending = true;
        try {
            if (mConfig.getFragment() != null) {
                mConfig.getFragment().startActivityForResult(intent, REQUEST_CODE_IMAGE_PICKER);
            } else {
                mConfig.getActivity().startActivityForResult(intent, REQUEST_CODE_IMAGE_PICKER);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "load(): no app to pick images with", e);
            mPending = false;
            if (mConfig.getListener() != null) {
                mConfig.getListener().onCancelled();
            }
        }
    }

    /**
     * Takes the result of the pick that load started and hands it to the listener: the images
     * (then onDismissed(false)), or onDismissed(true) and onCancelled when the user backed out or
     * nothing could be read. Other results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_IMAGE_PICKER || !mPending || mConfig == null) {
            return;
        }
        mPending = false;
        // The listener may end the picker (onDestroy) while it is being told.
        ConfigIPicker config = mConfig;
        ClassIImagesPick.ImagePick listener = config.getListener();
        Activity activity = config.getActivity();
        if (listener == null || activity == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onDismissed(true);
            listener.onCancelled();
            return;
        }
        File directory = config.getDirPath() != null ? new File(config.getDirPath()) : activity.getCacheDir();
        if (!directory.exists() && !directory.mkdirs()) {
            Log.e(TAG, "onActivityResult(): cannot create " + directory);
        }
        ArrayList<Image> selection = config.getIncluded();
        int remaining = config.getLimit() - selection.size();
        ArrayList<Image> picked = new ArrayList<>();
        boolean fromCamera = false;
        List<Uri> uris = getUris(data);
        if (uris.isEmpty() && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            // A camera shot without an output file comes back as a small bitmap.
            fromCamera = true;
            Image image = saveBitmap((Bitmap) data.getExtras().get("data"), directory);
            if (image != null) {
                picked.add(image);
            }
        }
        for (int i = 0; i < uris.size() && picked.size() < remaining; i++) {
            Image image = copy(activity, uris.get(i), directory, i);
            if (image != null) {
                picked.add(image);
            }
        }
        if (picked.isEmpty()) {
            listener.onDismissed(false);
            listener.onCancelled();
            return;
        }
        if (config.isCropMode()) {
            // The copy is cropped in place; the crop's result goes to the starter.
            Uri copy = Uri.fromFile(new File(picked.get(0).getPath()));
            CropImage.ActivityBuilder crop = CropImage.activity(copy).setOutputUri(copy);
            if (config.getFragment() != null) {
                crop.start(activity, config.getFragment());
            } else {
                crop.start(activity);
            }
            listener.onDismissed(false);
            return;
        }
        if (fromCamera) {
            listener.onImagesPicked(REQUEST_CODE_IMAGE_PICKER, Activity.RESULT_OK, picked, false);
        } else {
            selection.addAll(picked);
            listener.onImagesPicked(REQUEST_CODE_IMAGE_PICKER, Activity.RESULT_OK, selection, true);
        }
        listener.onDismissed(false);
    }

    /**
     * This picker asks for no permissions (the platform's pickers need none), so there is nothing
     * to resume here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Forgets the config and any pick in progress.
     */
    public void onDestroy() {
        mConfig = null;
        mPending = false;
    }

    private static List<Uri> getUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                if (clipData.getItemAt(i).getUri() != null) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * Copies the image at the uri into the folder, or returns null (logged) when it cannot be read.
     */
    private static Image copy(Activity activity, Uri uri, File directory, int index) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        File file = new File(directory, "IMG_" + System.currentTimeMillis() + "_" + index + "." + (extension != null ? extension : "jpg"));
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Image not copied: " + uri, e);
            file.delete();
            return null;
        }
        return new Image(file.lastModified() + index, file.getName(), file.getAbsolutePath());
    }

    private static Image saveBitmap(Bitmap bitmap, File directory) {
        File file = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "Camera shot not saved", e);
            file.delete();
            return null;
        }
        return new Image(file.lastModified(), file.getName(), file.getAbsolutePath());
    }
}
