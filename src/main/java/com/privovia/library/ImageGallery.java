/*
 * Acts as the process-wide settings and event hub for the gallery screens. with returns one shared
 * instance, and the fluent setters store image and thumbnail URLs, tags, menu flags, spacing and
 * colour resources on it. The activities and fragments read these back through the getters rather
 * than through intent extras. start checks the arrays and opens the grid activity. Removals and
 * spam changes reach the registered OnPhotoListener objects and EventBus subscribers, and
 * removeItemAtPositionFromArrays keeps the stored arrays trimmed.
 */
package com.privovia.library;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.IntRange;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ImageGallery {
    // FIELDS
    private static ImageGallery mInstance;
    /**
     * Request code that ImageGalleryActivity uses when it opens the full-screen screen for a
     * result.
     */
    public final static int RC_FULL_IMAGE_ACTVITIY = 121;
    /**
     * Result extra key holding the position of a photo removed on the full-screen screen;
     * ImageGalleryActivity reads it in onActivityResult.
     */
    public static final String KEY_REMOVED_POSITION = "key_removed_position";
    /**
     * The context passed to the first with call, kept until onDestroy; start launches activities
     * from it.
     */
    private Context mContext;
    private int cellSpacing = 15, spanCount = 2;
    private int colorResToolbarBg = android.R.color.holo_green_light, colorResToolbarTitle = android.R.color.white,
            colorResPbLoading = android.R.color.holo_green_light, colorResNavigationMenuIcon = android.R.color.white;
    private String mUserId;
    private String[] mImages;
    private String[] mImagesThumbs;
    private String[] mCaptions;
    private Object[] mTags;
    private String[] mAddedBy;
    private Boolean[] mMenuSequence;
    private Boolean[] mMenuSequenceInappropriatePhotos;
    private Boolean[] mPhotoSpammedStatuses;
    private final ArrayList<OnPhotoListener> mListenersPhotos = new ArrayList<OnPhotoListener>();

    // METHODS
    private ImageGallery(Context context) {
        mContext = context;
    }

    /**
     * Compares by reference, so adding the same instance twice keeps one entry, while two distinct
     * listener objects are both registered.
     */
    private boolean isListenerOnInAppropriatePhotoAdded(OnPhotoListener onPhotoListener) {
        boolean isAdded = false;
        for (OnPhotoListener listener : mListenersPhotos) {
            if (listener == onPhotoListener) {
                isAdded = true;
            }

        }
        return isAdded;
    }

    /**
     * The context argument is used only when no instance exists yet; after that, every call
     * returns the same object whatever context it is given.
     */
    public static ImageGallery with(Context context) {
        if (mInstance == null)
            mInstance = new ImageGallery(context);
        return mInstance;
    }

    public ImageGallery addOnPhotoListener(OnPhotoListener onPhotoListener_) {
        if (!isListenerOnInAppropriatePhotoAdded(onPhotoListener_)) {
            mListenersPhotos.add(onPhotoListener_);
        }
        return this;
    }

    public ImageGallery addedBy(String[] addedBy) {
        mAddedBy = addedBy;
        return this;
    }

    // This method will identify width of inter-cell gaps.
    public ImageGallery cellSpacing(@IntRange(from = 1, to = Integer.MAX_VALUE) int width) {
        cellSpacing = width;
        return this;
    }

    public ImageGallery colorResProgressBarLoading(int color) {
        colorResPbLoading = color;
        return this;
    }

    public ImageGallery colorResToolbarBg(int color) {
        colorResToolbarBg = color;
        return this;
    }

    public ImageGallery colorResToolbarNavigationIcon(int color) {
        colorResNavigationMenuIcon = color;
        return this;
    }

    public ImageGallery colorResToolbarTitle(int color) {
        colorResToolbarTitle = color;
        return this;
    }

    public String[] getAddedByArray() {
        return mAddedBy;
    }

    public String[] getCaptionsArray() {
        return mCaptions;
    }

    public int getCellSpacing() {
        return cellSpacing;
    }

    public int getColorResProgressBarLoading() {
        return colorResPbLoading;
    }

    public int getColorResToolbarBg() {
        return colorResToolbarBg;
    }

    public int getColorResToolbarNavigationIcon() {
        return colorResNavigationMenuIcon;
    }

    public int getColorResToolbarTitle() {
        return colorResToolbarTitle;
    }

    public String[] getImagesArray() {
        return mImages;
    }

    public String[] getImagesThumbsArray() {
        return mImagesThumbs;
    }

    public Boolean[] getMenuVisibilitySequenceArray() {
        return mMenuSequence;
    }

    public Boolean[] getMenuVisibilitySequenceArrayInappropriatePhotos() {
        return mMenuSequenceInappropriatePhotos;
    }

    public Boolean[] getPhotoSpammedStatusesArray() {
        return mPhotoSpammedStatuses;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public Object[] getTagsArray() {
        return mTags;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * The array is kept by reference, so the caller and the gallery share it until
     * removeItemAtPositionFromArrays replaces it.
     */
    public ImageGallery images(String[] images) {
        mImages = images;
        return this;
    }

    public ImageGallery imagesThumbs(String[] imagesThumbs) {
        mImagesThumbs = imagesThumbs;
        return this;
    }

    public ImageGallery menuVisibilitySequence(Boolean[] menuSequence) {
        mMenuSequence = menuSequence;
        return this;
    }

    public ImageGallery menuVisibilitySequenceInappropriatePhotos(Boolean[] menuSequence) {
        mMenuSequenceInappropriatePhotos = menuSequence;
        return this;
    }

    /**
     * Clears the static reference, so the next with call builds a new instance with default
     * colours and spacing and no listeners. Code still holding this object sees null for the
     * context, images and tags.
     */
    public void onDestroy() {
        mInstance = null;
        mContext = null;
        mImages = null;
        mTags = null;
    }

    /**
     * Calls each registered listener in the order it was added; with no listeners, nothing
     * happens.
     */
    public void onInAppropriatePhoto(int position) {
        if (mListenersPhotos.size() < 1)
            return;
        for (OnPhotoListener listener : mListenersPhotos) {
            listener.onPhotoInAppropriate(position);
        }
    }

    public void onRemovePhoto(int position, Object tag) {
        if (mListenersPhotos.size() < 1)
            return;
        for (OnPhotoListener listener : mListenersPhotos) {
            listener.onRemovePhoto(position, tag);
        }
    }

    public ImageGallery photoSpammedStatuses(Boolean[] spammedStatuses) {
        mPhotoSpammedStatuses = spammedStatuses;
        return this;
    }

    /**
     * Posts the position as a decimal string on the default EventBus; for example, 4 becomes "4".
     */
    public void reloadPagerForRemovePhoto(int photoPosition) {
        EventBus.getDefault().post(String.valueOf(photoPosition));
    }

    public void reloadPagerForSpam(int position, boolean spamStatus) {
        // Posts the position and the flag joined by a pipe; for example, position 3 marked as spam
        // becomes "3|true".
        EventBus.getDefault().post(position + "|" + spamStatus);
    }

    /**
     * Each array is trimmed on its own, and only when the position lies inside that array; a null,
     * empty or shorter array is left as it is. For example, position 2 with five images and two
     * tags is removed from the images but not from the tags.
     */
    public void removeItemAtPositionFromArrays(int position) {

        if (position >= 0 && mImages != null && mImages.length > 0 && position <= (mImages.length - 1))
            mImages = ArrayUtils.removeItemFromArrayAtPosition(mImages, position);
        if (position >= 0 && mImagesThumbs != null && mImagesThumbs.length > 0 && position <= (mImagesThumbs.length - 1))
            mImagesThumbs = ArrayUtils.removeItemFromArrayAtPosition(mImagesThumbs, position);
        if (position >= 0 && mCaptions != null && mCaptions.length > 0 && position <= (mCaptions.length - 1))
            mCaptions = ArrayUtils.removeItemFromArrayAtPosition(mCaptions, position);
        if (position >= 0 && mTags != null && mTags.length > 0 && position <= (mTags.length - 1))
            mTags = ArrayUtils.removeItemFromArrayAtPosition(mTags, position);
        if (position >= 0 && mAddedBy != null && mAddedBy.length > 0 && position <= (mAddedBy.length - 1))
            mAddedBy = ArrayUtils.removeItemFromArrayAtPosition(mAddedBy, position);
        if (position >= 0 && mMenuSequence != null && mMenuSequence.length > 0 && position <= (mMenuSequence.length - 1))
            mMenuSequence = ArrayUtils.removeItemFromArrayAtPosition(mMenuSequence, position);
        if (position >= 0 && mMenuSequenceInappropriatePhotos != null && mMenuSequenceInappropriatePhotos.length > 0 && position <= (mMenuSequenceInappropriatePhotos.length - 1))
            mMenuSequenceInappropriatePhotos = ArrayUtils.removeItemFromArrayAtPosition(mMenuSequenceInappropriatePhotos, position);
        if (position >= 0 && mPhotoSpammedStatuses != null && mPhotoSpammedStatuses.length > 0 && position <= (mPhotoSpammedStatuses.length - 1))
            mPhotoSpammedStatuses = ArrayUtils.removeItemFromArrayAtPosition(mPhotoSpammedStatuses, position);

    }

    public ImageGallery spanCount(@IntRange(from = 2, to = Integer.MAX_VALUE) int count) {
        spanCount = count;
        return this;
    }

    /**
     * A null images array returns quietly without opening anything. Invalid images or thumbnails
     * data, or a null registered listener, throws. The grid activity opens only after every check
     * passes.
     */
    public void start() throws Exception {
        if (mImages == null)
            return;
        if (!ArrayUtils.isArrayOrDataValid(mImages, true, true))
            throw new Exception("HImageGallery: Images array or data is invalid");
        if (!ArrayUtils.isArrayOrDataValid(mImagesThumbs, true, true))
            throw new Exception("HImageGallery: ImagesThumbs array or data is invalid, shouldn't set to null");

        if (mListenersPhotos.size() > 0) {
            for (OnPhotoListener listener : mListenersPhotos) {
                if (listener == null) {
                    throw new Exception("HImageGallery: OnPhotoListener shouldn't set to null");
                }
            }
        }

        // If everything is fine, then open activity
        Intent imgGalleryIntent = new Intent(mContext, ImageGalleryActivity.class);
        // NEW_TASK is needed when the stored context is not an Activity; CLEAR_TOP finishes any
        // activities above an existing gallery activity in the task.
        imgGalleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(imgGalleryIntent);
    }

    /**
     * Opens the full-screen screen directly for one position and passes the URL under the
     * preview-title key. It does nothing once onDestroy has cleared this instance's context.
     */
    public void startPreviewScreen(String imgUrl, int position) {
        if (mContext == null)
            return;
        Intent in = new Intent(mContext, FullScreenImageActivity.class);
        in.putExtra(ImageGalleryConstants.KEY_BUNDLE_IMAGE_POSITION, position);
        in.putExtra(ImageGalleryConstants.KEY_BUNDLE_PREVIEW_SCREEN_TITLE, imgUrl);
        mContext.startActivity(in);
    }

    public ImageGallery tags(Object[] tags) {
        mTags = tags;
        return this;
    }

    public ImageGallery userId(String id) {
        mUserId = id;
        return this;
    }

}
