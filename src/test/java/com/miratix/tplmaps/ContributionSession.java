package com.miratix.tplmaps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.utils.DateTimeUtils;

/**
 * What the contribution tests share: the signed-in state, written by the app's own session code as
 * a successful email sign-in (ActivitySignIn) leaves it (the session in AppPreferences, the profile
 * in the database and the leaderboard level); a place and its sheet; the platform's picker.
 */
final class ContributionSession {
	static final String USER_ID = "77";
	static final String USER_NAME = "Test Contributor";

	private ContributionSession() {
	}

	static void signIn(Context context) {
		AppPreferences prefs = AppPreferences.getInstance(context);
		prefs.saveLoginSession(USER_ID, USER_NAME, "contributor@example.com", "03001234567", true, "email", "token-77");
		Profile profile = new Profile();
		profile.setUserId(USER_ID);
		profile.setName(USER_NAME);
		profile.setEmail("contributor@example.com");
		profile.setPhone("03001234567");
		profile.setIsEmailVerified("1");
		profile.setCityID(-1);
		prefs.setLeatherBoardPref("0", "100", "40", "Beginner", "1");
		MyApplication.getInstance().getDatabaseHandler().updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());
	}

	/** A place as a search hands it to the map (with its what3words address, so its sheet shows at once). */
	static Place place() {
		Place place = new Place();
		place.setId("501");
		place.setFKey("501");
		place.setType("poi");
		place.setName("Test Bakery");
		place.setSubCategoryName("BAKERY");
		place.setX(67.05);
		place.setY(24.86);
		place.setW3w("daily.bread.oven");
		return place;
	}

	/** Opens the place's sheet the way a chosen search result does. */
	static void openPlaceSheet(ActivityMain main, Place place) {
		UserMapSearchResultDetailActivity detail = new UserMapSearchResultDetailActivity();
		detail.setPlace(place);
		detail.setBottomSheetState(4);
		detail.setTitle(place.getName());
		main.onSearchResultDetailForMapView(detail);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** A small picture on disk, handed back by the platform's picker as its content. */
	static Intent pickedImage(Application context, String name) throws Exception {
		File file = new File(context.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return new Intent().setData(Uri.fromFile(file));
	}

	/** Answers the picker that the screen started on the main activity with the given image. */
	static void answerPicker(ActivityMain main, Intent image) {
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull(pick);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, image);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static void idle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The row at the position of a list, laid out as a 480 x 3000 px screen shows it. */
	static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 3000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The first view of the type in the tree. */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** The dialog of the bottom sheet that the main screen shows on top. */
	static Dialog bottomSheet(ActivityMain main) {
		Dialog sheet = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof BottomSheetDialogFragment) sheet = ((BottomSheetDialogFragment) f).getDialog();
		}
		assertNotNull(sheet);
		return sheet;
	}

	/** Waits (at most 5 s) for the progress dialog on top, shown while a job's request runs, to close. */
	static void awaitProgressEnd() throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(progress), progress instanceof MaterialDialog);
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(progress.isShowing());
	}
}
