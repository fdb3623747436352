/*
 * Builds and shows a leaderboard profile popup for one user. showDialog makes a fresh Dialog on
 * each call and sets the layout, then initViews looks up the views and setValues fills them from
 * the UserData. That order must hold, because setValues writes into fields that initViews assigns.
 * The class also listens for the close icon and dismisses the current dialog. Any exception while
 * building is caught and printed, and since show is the last step, a failure leaves nothing on
 * screen.
 */
package lordario.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.miratix.tplmaps.R;

import de.hdodenhof.circleimageview.CircleImageView;

import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.structures.app.leaderboard.UserData;

public class LeaderBoardCustomDialog implements android.view.View.OnClickListener {

	private Dialog dialog;
	private final Context mContext;
	private TextView userName;
	private TextView userPoints;
	private TextView userMiles;
	private TextView userPhotos;
	private TextView userReviews;
	private TextView userPois;
	private CircleImageView userProfile;

	public LeaderBoardCustomDialog(Context context) {
		this.mContext = context;
	}

	private void initViews() {

		userName = dialog.findViewById(R.id.tv_lb_dialog_name);
		userPoints = dialog.findViewById(R.id.tv_lb_dialog_points);
		userMiles = dialog.findViewById(R.id.miles_count);
		userPhotos = dialog.findViewById(R.id.photos_count);
		userReviews = dialog.findViewById(R.id.reviews_count);
		userPois = dialog.findViewById(R.id.pois_count);
		userProfile = dialog.findViewById(R.id.iv_profile_img);
		ImageView dismiss = dialog.findViewById(R.id.iv_dismiss_dialog);

		dismiss.setOnClickListener(this);
	}

	private void setValues(final UserData data) {
		userName.setText(data.getUserName());
		// For example, 120 points gives "120" followed by one space and the localized points
		// label.
		String points = data.getPoints() + " " + mContext.getResources().getString(R.string.txt_points);
		userPoints.setText(points);
		userMiles.setText(data.getLeaderBoard().getMiles());
		userPhotos.setText(data.getLeaderBoard().getPhotos());
		userReviews.setText(data.getLeaderBoard().getReviews());
		userPois.setText(data.getLeaderBoard().getContributions());
		// A profile image path ending in default.jpg skips loading, so the layout's own image
		// stays in the view.
		if (!data.getProfileImage().endsWith("default.jpg")) {
			PicassoUtils.displayLeaderBoardProfileImage(mContext, data.getProfileImage(), userProfile);
		}
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.iv_dismiss_dialog) {
			dialog.dismiss();
		}
	}

	public void showDialog(UserData data) {

		try {
			dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_dialog_leaderboard);
			// The window can be null, so the transparent background is set only when it exists. It
			// replaces the default dialog background, letting the layout's own shape show.
			if (dialog.getWindow() != null)
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			initViews();
			setValues(data);
			dialog.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
