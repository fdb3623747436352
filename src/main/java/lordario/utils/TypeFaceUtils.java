package lordario.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the app's fonts on text views. The fonts are read from the assets' fonts folder once per
 * process and kept, so every screen shares the same Typeface objects.
 */
public class TypeFaceUtils {
	private static final String TAG = TypeFaceUtils.class.getSimpleName();

	private static final String FONT_POPPINS_REGULAR = "fonts/poppinsregular.ttf";
	private static final String FONT_POPPINS_MEDIUM = "fonts/poppinsmedium.ttf";
	private static final String FONT_POPPINS_SEMI_BOLD = "fonts/poppinssemibold.ttf";
	private static final String FONT_ROBOTO_BOLD = "fonts/robotobold.ttf";
	private static final String FONT_HELVETICA_NEUE_MEDIUM = "fonts/helveticaneuemedium.ttf";

	/**
	 * Fonts already read, by asset path.
	 */
	private static final Map<String, Typeface> mTypefaceCache = new HashMap<>();

	private final Context mContext;

	public TypeFaceUtils(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Poppins at weight 400.
	 */
	public void setPoppinsRegular400(TextView textView) {
		setTypeface(textView, FONT_POPPINS_REGULAR, Typeface.NORMAL);
	}

	/**
	 * Poppins at weight 500.
	 */
	public void setPoppinsMedium500(TextView textView) {
		setTypeface(textView, FONT_POPPINS_MEDIUM, Typeface.NORMAL);
	}

	/**
	 * Poppins at weight 600.
	 */
	public void setPoppinsseSemiBold600(TextView textView) {
		setTypeface(textView, FONT_POPPINS_SEMI_BOLD, Typeface.BOLD);
	}

	/**
	 * Roboto bold, used for the road name while navigating.
	 */
	public void setRobotoBold(TextView textView) {
		setTypeface(textView, FONT_ROBOTO_BOLD, Typeface.BOLD);
	}

	/**
	 * Helvetica Neue medium, used for the dropped pin's place name.
	 */
	public void setHelveticaNeueMedium(TextView textView) {
		setTypeface(textView, FONT_HELVETICA_NEUE_MEDIUM, Typeface.NORMAL);
	}

	/**
	 * A missing font file leaves the system font in the given style, so the text still shows.
	 */
	private void setTypeface(TextView textView, String assetPath, int fallbackStyle) {
		if (textView == null) {
			CommonUtilities.log_e(TAG, "::setTypeface: Invalid arguments");
			return;
		}

		Typeface typeface = getTypeface(assetPath);
		if (typeface != null)
			textView.setTypeface(typeface);
		else
			textView.setTypeface(Typeface.DEFAULT, fallbackStyle);
	}

	private Typeface getTypeface(String assetPath) {
		synchronized (mTypefaceCache) {
			if (mTypefaceCache.containsKey(assetPath))
				return mTypefaceCache.get(assetPath);

			Typeface typeface = null;
			try {
				typeface = Typeface.createFromAsset(mContext.getAssets(), assetPath);
			} catch (RuntimeException e) {
				CommonUtilities.log_e(TAG, "::getTypeface: cannot read " + assetPath + ": " + e.toString());
			}
			// A failed read is kept too, so the file is not looked for again on every view.
			mTypefaceCache.put(assetPath, typeface);
			return typeface;
		}
	}
}
