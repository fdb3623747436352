/*
 * Saves ad images to local files and records each saved file's name against its ad in
 * AdsDatabaseHandler. When no list is given, it asks the database for ads that still lack a local
 * image, optionally deletes all existing ad image files first, then starts one asynchronous load
 * per ad.
 */
package lordario.ads.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import lordario.ads.database.AdsDatabaseHandler;
import lordario.ads.structures.Ad;
import lordario.ads.utils.AdFileUtils;

public class AdsImageDownloadManager {
    private static AdsImageDownloadManager mInstance;
    private final Context mContext;

    private AdsImageDownloadManager(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates one shared manager, which keeps the context from the first call.
     */
    public static AdsImageDownloadManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdsImageDownloadManager(context);
        }
        return mInstance;
    }

    public void downloadImagesIfNecessary(final ArrayList<Ad> listAds, boolean needClearPreviousCurrentDateAds) {
        // A null list means work from the database's ads without a local image; an empty list
        // loads nothing.
        ArrayList<Ad> listAdsToLoadImages = listAds;
        if (listAdsToLoadImages == null) {
            listAdsToLoadImages = AdsDatabaseHandler.getInstance(mContext).getAdsForImageDownloader();
        }
        if (needClearPreviousCurrentDateAds) {
            // Runs before any new loads start, so files written for this batch are not removed by
            // it.
            AdFileUtils.deleteAllAdImageFiles(mContext);
        }
        if (listAdsToLoadImages.size() > 0) {
            for (final Ad ad :
                    listAdsToLoadImages) {
                ImageLoader.getInstance().loadImage(ad.getAdImageURL(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Runs when the loader finishes an image. If no file is created, the ad
                        // keeps its empty local name and is picked up again by a later null-list
                        // call.
                        File file = AdFileUtils.createAdImageFileForBitmap(mContext, loadedImage);
                        if (file != null) {
                            AdsDatabaseHandler.getInstance(mContext).updateAdImageLocalFileName(ad.getAdId(), file.getName());
                        }
                    }
                });
            }
        }
    }
}
