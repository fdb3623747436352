package lordario.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miratix.tplmaps.R;

/**
 * Logging, toasts, the soft keyboard and the shared progress dialog. Every method is static, and
 * toasts and view changes are posted to the main thread when called from another one.
 */
public class CommonUtilities {
	private static final String TAG = CommonUtilities.class.getSimpleName();

	/**
	 * The one progress dialog that showProgressDialogMain shows and hides. It belongs to the
	 * activity that showed it last.
	 */
	private static MaterialDialog mProgressDialogMain;

	/**
	 * Logs at error level. A null tag or message is logged as the text "null" rather than
	 * throwing.
	 */
	public static void log_e(String tag, String msg) {
		Log.e(String.valueOf(tag), String.valueOf(msg));
	}

	/**
	 * Logs at info level. A null tag or message is logged as the text "null".
	 */
	public static void log_i(String tag, String msg) {
		Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	/**
	 * Logs at verbose level, which the system log drops unless verbose logging is on for the tag.
	 */
	public static void log_v(String tag, String msg) {
		Log.v(String.valueOf(tag), String.valueOf(msg));
	}

	/**
	 * Shows a short toast. A null context only logs the message.
	 */
	public static void toastShort(final Context context, final String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT, false);
	}

	/**
	 * Shows a long toast. A null context only logs the message.
	 */
	public static void toastLong(final Context context, final String msg) {
		showToast(context, msg, Toast.LENGTH_LONG, false);
	}

	/**
	 * Shows a short toast near the top of the screen. From Android 11 the system places text
	 * toasts itself, so there it shows at the usual place.
	 */
	public static void toastShortUp(final Context context, final String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT, true);
	}

	/**
	 * Shows a toast made of the icon and the message on a rounded background: red for an error,
	 * dark grey otherwise. An error stays for the long duration, any other message for the short
	 * one. Nothing is shown for a null or finishing activity.
	 */
	@SuppressWarnings("deprecation")
	public static void showToastWithLayout(final Activity activity, final String msg, final int iconResId, final boolean isError) {
		if (activity == null || activity.isFinishing()) {
			log_e(TAG, "::showToastWithLayout: no activity to show \"" + msg + "\"");
			return;
		}

		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				int paddingH = dpToPx(activity, 16);
				int paddingV = dpToPx(activity, 12);

				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				layout.setPadding(paddingH, paddingV, paddingH, paddingV);

				GradientDrawable background = new GradientDrawable();
				background.setCornerRadius(dpToPx(activity, 24));
				background.setColor(isError ? Color.parseColor("#E6D32F2F") : Color.parseColor("#E6323232"));
				layout.setBackground(background);

				// An icon id of 0 leaves the toast with the text alone.
				if (iconResId != 0) {
					ImageView icon = new ImageView(activity);
					icon.setImageDrawable(ContextCompat.getDrawable(activity, iconResId));
					int iconSize = dpToPx(activity, 24);
					LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
					iconParams.setMarginEnd(dpToPx(activity, 12));
					layout.addView(icon, iconParams);
				}

				TextView text = new TextView(activity);
				text.setText(msg);
				text.setTextColor(Color.WHITE);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				Toast toast = new Toast(activity.getApplicationContext());
				toast.setDuration(isError ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(activity, 64));
				toast.setView(layout);
				toast.show();
			}
		});
	}

	/**
	 * Hides the keyboard from the view's window when hide is true. Otherwise the view takes the
	 * focus and the keyboard opens on it.
	 */
	public static void hideShowSoftKeyboardFromView(final Context context, final View view, final boolean hide) {
		if (context == null || view == null) {
			log_e(TAG, "::hideShowSoftKeyboardFromView: Invalid arguments");
			return;
		}

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;

		if (hide) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else {
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Same as hideShowSoftKeyboardFromView for the view that has the focus in the activity. With
	 * no focused view, hiding uses the window's root view and showing does nothing.
	 */
	public static void hideShowSoftKeyboardFromFocusedView(final Activity activity, final boolean hide) {
		if (activity == null) {
			log_e(TAG, "::hideShowSoftKeyboardFromFocusedView: Invalid arguments");
			return;
		}

		View focusedView = activity.getCurrentFocus();
		if (focusedView == null) {
			if (!hide)
				return;
			focusedView = activity.getWindow().getDecorView();
		}
		hideShowSoftKeyboardFromView(activity, focusedView, hide);
	}

	/**
	 * Shows the "please wait" dialog when show is true, and dismisses it otherwise. Showing again
	 * while one is up keeps the one that is up. The dialog cannot be cancelled by the user.
	 */
	public static void showProgressDialogMain(final Activity activity, final boolean show) {
		if (show) {
			if (activity == null || activity.isFinishing()) {
				log_e(TAG, "::showProgressDialogMain: no activity to show the dialog on");
				return;
			}
			if (mProgressDialogMain != null && mProgressDialogMain.isShowing())
				return;
			mProgressDialogMain = DialogUtils.createProgressDialog(activity, null,
					activity.getString(R.string.dialog_please_wait), false, true);
		} else {
			// The window may already be gone with its activity; the dialog is dropped either way.
			try {
				if (mProgressDialogMain != null && mProgressDialogMain.isShowing())
					mProgressDialogMain.dismiss();
			} catch (Exception e) {
				log_e(TAG, "::showProgressDialogMain: " + e.toString());
			}
			mProgressDialogMain = null;
		}
	}

	/**
	 * Shows the drawable on the image view turned clockwise by the given degrees about its
	 * centre, e.g. 90 turns a north arrow to the east. The change is made on the main thread.
	 */
	public static void rotateImageView(final ImageView imageView, final int drawableResId, final float degrees,
									   final Context context, final Activity activity) {
		if (imageView == null || context == null || activity == null) {
			log_e(TAG, "::rotateImageView: Invalid arguments");
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageView.setImageDrawable(ContextCompat.getDrawable(context, drawableResId));
				imageView.setRotation(degrees);
			}
		});
	}

	/**
	 * A third of the display height in pixels, rounded down.
	 */
	public static int getScreenOneThirdHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels / 3;
	}

	private static void showToast(final Context context, final String msg, final int duration, final boolean atTop) {
		if (context == null) {
			log_e(TAG, "::showToast: no context for \"" + msg + "\"");
			return;
		}

		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, msg, duration);
				if (atTop)
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dpToPx(context, 72));
				toast.show();
			}
		});
	}

	private static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper())
			runnable.run();
		else
			new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static int dpToPx(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}
}
