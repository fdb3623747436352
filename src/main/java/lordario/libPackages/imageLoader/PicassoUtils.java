package lordario.libPackages.imageLoader;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.miratix.tplmaps.R;
import com.squareup.picasso.Picasso;

import lordario.utils.CommonUtilities;

/**
 * Loads remote images into views through Picasso. Each method takes the view's context, the
 * image URL and the view; an empty URL loads nothing and leaves the view with the method's
 * placeholder. Profile images skip Picasso's fade, which circular image views do not draw well.
 */
public class PicassoUtils {

    private static final String TAG = PicassoUtils.class.getSimpleName();

    /**
     * Plain load with no placeholder; an empty URL clears the view.
     */
    public static void displayImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context, imageView)) {
            return;
        }
        Picasso.with(context)
                .load(getPath(url))
                .noFade()
                .into(imageView);
    }

    /**
     * The signed-in user's photo. The default profile photo shows while loading and on failure.
     */
    public static void displayProfileImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context, imageView)) {
            return;
        }
        Picasso.with(context)
                .load(getPath(url))
                .placeholder(R.drawable.ic_sidemenu_profilephoto)
                .error(R.drawable.ic_sidemenu_profilephoto)
                .noFade()
                .into(imageView);
    }

    /**
     * A leaderboard user's photo. The view keeps what it shows while loading; the unknown-user
     * photo replaces it on failure.
     */
    public static void displayLeaderBoardProfileImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context, imageView)) {
            return;
        }
        Picasso.with(context)
                .load(getPath(url))
                .noPlaceholder()
                .error(R.drawable.side_profilephoto_unknown)
                .noFade()
                .into(imageView);
    }

    /**
     * A place photo, cropped to fill the view once it is laid out. The no-image background shows
     * while loading and on failure.
     */
    public static void displayPOIImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context, imageView)) {
            return;
        }
        Picasso.with(context)
                .load(getPath(url))
                .placeholder(R.drawable.bg_no_image)
                .error(R.drawable.bg_no_image)
                .fit()
                .centerCrop()
                .into(imageView);
    }

    private static boolean canLoad(Context context, ImageView imageView) {
        if (context == null || imageView == null) {
            CommonUtilities.log_e(TAG, "Cannot load image: context or view is null");
            return false;
        }
        return true;
    }

    /**
     * Picasso rejects an empty path but accepts null, which requests nothing and only sets the
     * placeholder.
     */
    private static String getPath(String url) {
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim()) ? null : url.trim();
    }
}
