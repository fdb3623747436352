// Stand-in for HImagePicker's ConfigIPicker (the library is not served here): the options of one
// pick, and the activity or fragment that starts it and receives its result.
package models;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.model.Image;
import com.example.himagepickerlibrary.hImagePicker.ClassIImagesPick;

import java.util.ArrayList;

/**
 * Options of one image pick.
 */
public class ConfigIPicker {
    private final Activity activity;
    private final Fragment fragment;
    private ClassIImagesPick.ImagePick listener;
    private int limit = Integer.MAX_VALUE;
    private boolean single = false;
    private boolean cropMode = false;
    private boolean showCamera = true;
    private String dirPath;
    private final ArrayList<Image> included = new ArrayList<>();

    /**
     * The pick starts from the activity, whose onActivityResult must hand the result to
     * HImagePicker.
     */
    public ConfigIPicker(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    /**
     * The pick starts from the fragment, whose onActivityResult must hand the result to
     * HImagePicker.
     */
    public ConfigIPicker(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /**
     * "rtl" or "ltr". The platform's picker lays itself out by the device's language, so this is
     * not applied.
     */
    public ConfigIPicker setLayoutDirection(String layoutDirection) {
        return this;
    }

    public ConfigIPicker setListener(ClassIImagesPick.ImagePick listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Most images in the selection, the included ones counted.
     */
    public ConfigIPicker setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Images already selected; a pick adds to them up to the limit.
     */
    public ConfigIPicker include(ArrayList<Image> images) {
        included.clear();
        if (images != null) {
            included.addAll(images);
        }
        return this;
    }

    /**
     * Whether a camera shot is offered beside the gallery.
     */
    public ConfigIPicker setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /**
     * One image only, replacing any selection.
     */
    public ConfigIPicker setSingleTrue() {
        this.single = true;
        return this;
    }

    /**
     * The picked image goes on to CropImageActivity, whose result reaches the starter's
     * onActivityResult with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE instead of the listener.
     * Single mode only.
     */
    public ConfigIPicker setCropModeTrue() {
        this.cropMode = true;
        return this;
    }

    /**
     * The platform's picker always lets the user browse folders, so this needs no setting.
     */
    public ConfigIPicker setFolderModeTrue() {
        return this;
    }

    /**
     * Folder the picked images are copied into.
     */
    public ConfigIPicker setDirPath(String dirPath) {
        this.dirPath = dirPath;
        return this;
    }

    public Activity getActivity() {
        return activity != null ? activity : fragment.getActivity();
    }

    public Fragment getFragment() {
        return fragment;
    }

    public ClassIImagesPick.ImagePick getListener() {
        return listener;
    }

    /**
     * How many images the selection may hold: 1 in single mode, else the limit.
     */
    public int getLimit() {
        return single ? 1 : limit;
    }

    public boolean isCropMode() {
        return cropMode && single;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public String getDirPath() {
        return dirPath;
    }

    /**
     * The included images, none in single mode.
     */
    public ArrayList<Image> getIncluded() {
        return single ? new ArrayList<Image>() : new ArrayList<Image>(included);
    }
}
