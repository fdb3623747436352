/*
 * Shows a full-screen reward popup with the earned points, a continue button and a confetti burst.
 * showPopupWindow inflates the layout without a parent and starts the confetti stream. It then
 * wraps the view in a focusable PopupWindow anchored to the activity's decor view, so the stored
 * Context must be an Activity or the cast fails.
 */
package lordario.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miratix.tplmaps.R;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;

public class RewardDialog {

	private final Context mContext;

	public RewardDialog(Context context) {
		mContext = context;
	}

	/*
	 * Displays reward dialog on the basis of points
	 * */
	public void showPopupWindow(String points) {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@SuppressLint("InflateParams") View view = inflater.inflate(R.layout.layout_user_reward, null, false);

		KonfettiView konfettiView = view.findViewById(R.id.view_konfetti);
		TextView txtContinue = view.findViewById(R.id.txt_btn_continue);
		txtContinue.setText(mContext.getResources().getString(R.string.txt_continue).toUpperCase());
		TextView txtPoints = view.findViewById(R.id.txt_points_no);
		txtPoints.setText(points);

		// Yellow and green rectangles and circles fly in any direction at speeds from 1 to 5. Each
		// piece lives 2 seconds and fades out, and the view emits 300 per second for 5 seconds
		// from y between -200 and -50, above the top edge.
		konfettiView.build()
				.addColors(mContext.getResources().getColor(R.color.color_yellow), mContext.getResources().getColor(R.color.color_green))
				.setDirection(0.0, 359.0)
				.setSpeed(1f, 5f)
				.setFadeOutEnabled(true)
				.setTimeToLive(2000L)
				.addShapes(Shape.RECT, Shape.CIRCLE)
				.setPosition(-50f, konfettiView.getWidth() + 50f, -200f, -50f)
				.stream(300, 5000L);

		// A focusable popup takes key events, and outside touch combined with a set background
		// lets outside taps or back close it.
		PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popWindow.setAnimationStyle(R.style.PopupAnimation);
		popWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		// The continue listener is attached after the popup is shown and only closes it.
		txtContinue.setOnClickListener(clickedView -> popWindow.dismiss());
	}
}
