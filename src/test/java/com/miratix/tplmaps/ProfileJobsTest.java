/*
 * Robolectric tests of the profile, profile edit, account delete and "my places" screens. Each
 * test signs in through AccountTestSupport before AppTestRule.startMain, clicks views to reach a
 * screen, then checks three things: the text on screen, the forms TestServer recorded, and the
 * rows in DatabaseHandler and AppPreferences. The private helpers open drawer screens, answer the
 * date picker, the photo picker and cropper, and the home row's menu, and search view trees. Steps
 * that send requests are followed by net.settle() before their results are read.
 */
package com.miratix.tplmaps;

import static com.miratix.tplmaps.AccountJobsTest.text;
import static com.miratix.tplmaps.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import lordario.databases.DatabaseHandler;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.Review;
import lordario.utils.DateTimeUtils;

/**
 * The profile and score screen, editing the profile and deleting the account,
 * and "my places", each started from the app's start with the session a sign-in leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	/**
	 * Both rules wrap each test; net records each request's form, read back as
	 * net.last(tag).form().
	 */
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer net = new TestServer();

	@Test
	public void profileScreenShowsTheStoredProfileAndAsksForScoreAndReviews() throws Exception {
		// The later checks expect user id 7 and access token token-7 for this "app" sign-in.
		AccountTestSupport.signIn("app", "1");
		ActivityMain main = AppTestRule.startMain();
		drawer(main, R.id.mi_drawer_item_profile);
		View view = ActivityMain.getFragmentForTag(FragmentUserProfileScore.TAG).getView();
		assertEquals("Ann Lee", text(view, R.id.user_name));
		// The profile request carries the session token, while the score request, recorded under
		// the fragment's TAG, carries the user id.
		assertEquals("token-7", net.last("request_server_profile_gamified").form().get("access_token"));
		assertEquals("7", net.last(FragmentUserProfileScore.TAG).form().get("user_id"));
		// Both fail here: the wait ends and the stored profile stays on screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Ann Lee", text(view, R.id.user_name));
		// The edit link stays shown although neither request got a profile back.
		assertEquals(View.VISIBLE, view.findViewById(R.id.tv_edit).getVisibility());
	}

	@Test
	@Config(shadows = FileImageView.class)
	public void editProfileStoresThePhoneSendsTheFormAndDeleteAsksFirst() throws Exception {
		AccountTestSupport.signIn("app", "1");
		ActivityMain main = AppTestRule.startMain();
		// Starts from the stored birth date of 1990-05-07, which the field shows as dd-MMM-yyyy.
		Fragment edit = AccountJobsTest.openProfileEdit(main, net);
		View view = edit.getView();
		assertEquals("07-May-1990", text(view, R.id.et_edit_profile_dob));
		type(view.findViewById(R.id.et_phone), "03111234567");
		// Adding the phone writes it to the local profile at once and also sends it in its own
		// update request.
		view.findViewById(R.id.tv_add_phone).performClick();
		assertEquals("03111234567", profilePhone());
		assertEquals("03111234567", net.last("request_server_update_phone").form().get("phone"));

		view.findViewById(R.id.tv_gender).performClick();
		// The gender dialog is posted, so the looper must run before it is the latest dialog.
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_male).performClick();
		assertEquals(main.getString(R.string.male), text(view, R.id.tv_gender));
		// Months are zero-based, so (1991, 0, 2) is 2 January 1991 and shows as 02-Jan-1991.
		pickDate(view, 1991, 0, 2);
		assertEquals("02-Jan-1991", text(view, R.id.et_edit_profile_dob));
		pickAndCropPicture(main, view);
		type(view.findViewById(R.id.et_edit_profile_name), "Ann B Lee");
		// No answer is set for the save, so it ends in the update-error toast.
		view.findViewById(R.id.tv_save).performClick();
		String failed = main.getString(R.string.str_an_error_occurred_while_updating_profile);
		AccountTestSupport.idleUntil(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The failed save leaves the stored name as it was, not the typed "Ann B Lee".
		assertEquals("Ann Lee", DatabaseHandler.getInstance(main).getProfile("7", null).getName());

		view.findViewById(R.id.tv_delete_account).performClick();
		// The negative button of the confirm dialog sends no delete request.
		ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
		assertNull(net.last("request_server_delete"));
		view.findViewById(R.id.tv_delete_account).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		Map<String, String> delete = net.last("request_server_delete").form();
		// The delete form carries exactly the user id and the token, no other fields.
		assertEquals(Map.of("user_id", "7", "access_token", "token-7"), delete);
		net.settle();
		// After the delete request settles, the session is still marked as logged in.
		assertTrue(AppPreferences.getInstance(main).isUserLoggedIn());
	}

	@Test
	public void socialAccountsSaveThePhoneAndBirthDateOnlyLocally() {
		// A "google" sign-in hides the gender row, and the phone and date are kept only in the
		// local profile.
		AccountTestSupport.signIn("google", "1");
		ActivityMain main = AppTestRule.startMain();
		View view = AccountJobsTest.openProfileEdit(main, net).getView();
		assertEquals(View.GONE, view.findViewById(R.id.ll_gender_container).getVisibility());
		// "0311" has 4 digits and is refused on save with the phone error.
		type(view.findViewById(R.id.et_phone), "0311");
		view.findViewById(R.id.tv_save).performClick();
		assertEquals("Invalid Phone Number", text(view, R.id.tv_error_phone));
		type(view.findViewById(R.id.et_phone), "03111234567");
		pickDate(view, 1991, 0, 2);
		view.findViewById(R.id.tv_save).performClick();
		assertEquals("03111234567", profilePhone());
		// The date is stored as yyyy-MM-dd, though the field shows dd-MMM-yyyy.
		assertEquals("1991-01-02", DatabaseHandler.getInstance(main).getProfile("7", null).getDob());
		// A count of 1 means the edit screen was popped off the user-activity stack after the
		// save.
		assertEquals(1, ActivityMain.getUserActivityNavigator().getCount());
		// Unlike the "app" account, no phone update request is sent.
		assertNull(net.sent("request_server_update_phone"));
	}

	@Test
	public void myPlacesListsFavouritesHomeWorkAndTheUsersPlacesFromTheDatabase() {
		// The places are stored before startMain so the screen reads them from the database: 101
		// as a favourite, 102 with a user review, 103 with a check-in, and 104 as an approved
		// contribution.
		AccountTestSupport.signIn("app", "1");
		Context context = RuntimeEnvironment.getApplication();
		DatabaseHandler db = DatabaseHandler.getInstance(context);
		String now = DateTimeUtils.getCurrentTimeStamp();
		Place favourite = place("101", "Cafe One");
		favourite.setIsFavourite(true);
		db.insertFavoritePlaceByConstraints(favourite, now);
		db.insertOrUpdatePlace(place("102", "Book Shop"), now);
		Review review = new Review();
		review.setReviewId(55);
		review.setPlaceId("102");
		review.setText("Good books");
		review.setDateTimeCreated(now);
		review.setDateTimeModified(now);
		db.insertOrUpdateUserReview(review);
		db.insertOrUpdatePlace(place("103", "City Park"), now);
		db.insertOrUpdateCheckIn(place("103", "City Park"), "c9", now);
		Place contribution = place("104", "New Mall");
		contribution.setContributedPOIStatus("Approved");
		db.insertOrUpdateContributedPlace(contribution, now);

		ActivityMain main = AppTestRule.startMain();
		View places = drawer(main, R.id.mi_drawer_item_my_places);
		// The summary list on "my places" shows the favourite first.
		assertEquals("Cafe One", firstRowName(places.findViewById(R.id.recycler_view_favorite_places1)));
		FragmentFavorites favourites = new FragmentFavorites();
		// The full favourites screen is pushed on the user-activity stack under
		// FragmentUserPlaces' simple name and shows the same favourite.
		ActivityMain.addUserFragmentActivity(favourites, FragmentUserPlaces.class.getSimpleName());
		ShadowLooper.idleMainLooper();
		assertEquals("Cafe One", firstRowName(favourites.getView().findViewById(R.id.recycler_view_favorite_places)));
		favourites.getView().findViewById(R.id.iv_fav_show_more).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet").isVisible());
		// The bottom sheet opened by "show more" is dismissed before the screen is popped.
		favourites.bottomSheetFavorite.dismiss();
		ActivityMain.popUserActivity();
		// With no home stored, the home row shows its prompt text.
		assertEquals(context.getString(R.string.str_select_your_home_location), text(places, R.id.tv_home_desc));

		// Each change is checked by reopening "my places" from the drawer, because the view held
		// before may be stale.
		chooseHome(main, places, "Edit", place("105", "Home Street"));
		assertEquals("Home Street", db.getEnlistedFavoritePlaceForTag("home").getName());
		places = drawer(main, R.id.mi_drawer_item_my_places);
		assertEquals("Home Street", text(places, R.id.tv_home_desc));
		chooseHome(main, places, "Edit", place("106", "New Home"));
		places = drawer(main, R.id.mi_drawer_item_my_places);
		assertEquals("New Home", text(places, R.id.tv_home_desc));
		// "Remove" deletes the stored home, so the lookup by the "home" tag returns null.
		chooseHome(main, places, "Remove", null);
		assertNull(db.getEnlistedFavoritePlaceForTag("home"));

		// Each drawer-header counter (reviews, check-ins, contributions) opens a
		// FragmentUserPlaces list whose first shown row is the place seeded for it (102, 103 and
		// 104). The list is popped before the next counter.
		int[] counts = {R.id.tv_drawer_header_reviews, R.id.tv_drawer_header_check_ins, R.id.tv_drawer_header_contributions};
		String[] names = {"Book Shop", "City Park", "New Mall"};
		for (int i = 0; i < counts.length; i++) {
			AccountJobsTest.header(main).findViewById(counts[i]).performClick();
			net.settle();
			View list = ActivityMain.getFragmentForTag(FragmentUserPlaces.TAG).getView();
			assertEquals(names[i], firstRowName(list.findViewById(R.id.recycler_view_favorite_places)));
			ActivityMain.popUserActivity();
		}
	}

	/**
	 * Runs the drawer item, settles its requests, and returns the view of the screen it opened:
	 * the profile screen for the profile item, and the places screen for any other item.
	 */
	private View drawer(ActivityMain main, int item) {
		((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu().performIdentifierAction(item, 0);
		net.settle();
		Fragment screen = item == R.id.mi_drawer_item_profile ? ActivityMain.getFragmentForTag(FragmentUserProfileScore.TAG)
				: ActivityMain.getFragmentForTag(FragmentUserPlaces.TAG);
		return screen.getView();
	}

	/**
	 * The home row's menu: "Edit" opens the chooser, whose pin on the map is reported as the map's
	 * drop-pin manager reports it; "Remove" deletes the stored home. Back to the map after.
	 */
	private void chooseHome(ActivityMain main, View places, String action, Place chosen) {
		// The overflow opens a popup whose ListView holds the menu items. The item whose text
		// equals the action is clicked.
		places.findViewById(R.id.iv_home_overflow_menu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = find(popup.getContentView(), ListView.class);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (action.equals(String.valueOf(items.getAdapter().getItem(i)))) items.performItemClick(null, i, i);
		}
		net.settle();
		// With no place, as for "Remove", no pin is reported. Afterwards the stack is popped down
		// to its one root entry.
		if (chosen != null) {
			main.onMapDropPinSelected(chosen, "");
			net.settle();
		}
		while (ActivityMain.getUserActivityNavigator().getCount() > 1) ActivityMain.popUserActivity();
	}

	/**
	 * Opens the date field's picker, sets the date, and confirms it with the positive button.
	 */
	private static void pickDate(View view, int year, int month, int day) {
		view.findViewById(R.id.et_edit_profile_dob).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper runs so the date the dialog reports reaches the field before it is read.
		ShadowLooper.idleMainLooper();
	}

	/** "Change photo": the picker's gallery hands back a picture, the cropper crops it. */
	private static void pickAndCropPicture(ActivityMain main, View view) throws Exception {
		// The drawable shown before is kept so the end can prove that a new picture replaced it.
		ImageView photo = view.findViewById(R.id.riv_edit_profile_user_image);
		android.graphics.drawable.Drawable before = photo.getDrawable();
		view.findViewById(R.id.tv_change).performClick();
		ShadowLooper.idleMainLooper();
		RecyclerView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
		// The first item of the chooser dialog is the gallery, as the GET_CONTENT check below
		// confirms.
		items.getChildAt(0).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File picture = new File(main.getCacheDir(), "face.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 40×40 PNG in the cache stands for the picture the gallery returns.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Robolectric's own file reads need java.io opened to it on this JDK, so the images are
		// read through registered streams.
		Uri gallerySays = Uri.fromFile(picture);
		readFrom(main, gallerySays, picture);
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(gallerySays));
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		// The cropper is started on a copy of the picture, whose uri is in the intent's source
		// extra, so that uri needs its own stream as well.
		Uri copy = crop.intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE");
		readFrom(main, copy, new File(copy.getPath()));
		// The crop activity is built from the captured intent, and its OK button is found by its
		// text.
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		find(cropper.getWindow().getDecorView(), android.widget.Button.class, main.getString(android.R.string.ok)).performClick();
		// The cropper's own result code and intent are handed back to the main activity, as the
		// platform would.
		shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		assertTrue(photo.getDrawable() != null && photo.getDrawable() != before);
	}

	/** The name in the first row the list shows. */
	private static String firstRowName(RecyclerView list) {
		// A row counts only if its name view exists and that view and each ancestor up to the list
		// are VISIBLE. For example, a row whose name sits in a GONE container is skipped. Returns
		// null if no row qualifies.
		for (int i = 0; i < list.getChildCount(); i++) {
			View name = list.getChildAt(i).findViewById(R.id.tv_search_result_list_name);
			boolean shown = name != null;
			for (View v = name; shown && v != list; v = (View) v.getParent()) shown = v.getVisibility() == View.VISIBLE;
			if (shown) return ((android.widget.TextView) name).getText().toString();
		}
		return null;
	}

	/**
	 * Registers a supplier for the uri, which opens a fresh stream on the file for each read. A
	 * missing file surfaces as IllegalStateException.
	 */
	private static void readFrom(Context context, Uri uri, File file) {
		shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new java.io.FileInputStream(file);
			} catch (java.io.FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static String profilePhone() {
		// The stored profile of user "7", the user the sign-ins in these tests produce.
		return DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getProfile("7", null).getPhone();
	}

	/**
	 * The id also serves as the foreign key. All places made here share the same coordinates and
	 * an empty favourite-type tag.
	 */
	private static Place place(String id, String name) {
		Place place = new Place();
		place.setId(id);
		place.setFKey(id);
		place.setType("poi");
		place.setName(name);
		place.setX(74.3);
		place.setY(31.5);
		place.setFavoriteTypeTag("");
		return place;
	}

	/**
	 * Robolectric's image decoder cannot read a picture file by its uri (a device can), so an
	 * image view shown a file uri decodes the file itself.
	 */
	@Implements(ImageView.class)
	public static class FileImageView extends ShadowView {
		/**
		 * The ImageView this shadow stands in for.
		 */
		@RealObject private ImageView image;

		@Implementation
		protected void setImageURI(Uri uri) {
			// Decodes the file at the uri's path and shows it as a bitmap instead of resolving the
			// uri.
			image.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
		}
	}

	/**
	 * The first view of the type, with no text condition.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		return find(view, type, null);
	}

	/**
	 * Depth-first in child order, returning the first match or null. When text is given, the
	 * matched type must be a TextView, because the view is cast to read its text.
	 */
	private static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((android.widget.TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
