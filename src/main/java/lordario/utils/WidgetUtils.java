package lordario.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Small settings on widgets that the layouts cannot make.
 */
public class WidgetUtils {
	private static final String TAG = WidgetUtils.class.getSimpleName();

	/**
	 * Puts drawables at the left, top, right and bottom of a button or text, at their own size; 0
	 * leaves a side empty.
	 */
	public static void setButtonDrawable(TextView button, int leftResId, int topResId, int rightResId, int bottomResId) {
		if (button == null) {
			CommonUtilities.log_e(TAG, "::setButtonDrawable: Invalid arguments");
			return;
		}
		button.setCompoundDrawablesWithIntrinsicBounds(leftResId, topResId, rightResId, bottomResId);
	}

	/**
	 * Sets the list's height to the screen height less reservedDp, the room kept for what sits
	 * above it, such as a search field in a bottom sheet. The list then scrolls inside that
	 * height. A list without layout params is left as it is.
	 */
	public static void setListViewHeight(Context context, View listView, int reservedDp) {
		if (context == null || listView == null) {
			CommonUtilities.log_e(TAG, "::setListViewHeight: Invalid arguments");
			return;
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null)
			return;

		int reservedPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, reservedDp,
				context.getResources().getDisplayMetrics()));
		params.height = Math.max(0, DeviceUtils.getScreenHeight(context) - reservedPx);
		listView.setLayoutParams(params);
	}
}
