/*
 * Robolectric tests of reviews: writing one from the place sheet, the guest and missing-rating
 * refusals, a photo upload, a voice note, the social actions on listed reviews, and the restaurant
 * review screen. Sessions, the test place (id 501), pickers and list rows come from
 * ContributionSession. server records each request's url-encoded body by tag and, through
 * answer(tag, json), can be given a reply. FORM is FragmentAddReviewRevamp's simple name and
 * serves both as the form's fragment tag and as its request tag. Where no answer is set, the tests
 * expect the failure toasts.
 */
package com.miratix.tplmaps;

import static com.miratix.tplmaps.ContributionSession.USER_ID;
import static com.miratix.tplmaps.ContributionSession.answerPicker;
import static com.miratix.tplmaps.ContributionSession.awaitProgressEnd;
import static com.miratix.tplmaps.ContributionSession.find;
import static com.miratix.tplmaps.ContributionSession.idle;
import static com.miratix.tplmaps.ContributionSession.openPlaceSheet;
import static com.miratix.tplmaps.ContributionSession.pickedImage;
import static com.miratix.tplmaps.ContributionSession.place;
import static com.miratix.tplmaps.ContributionSession.row;
import static com.miratix.tplmaps.ContributionSession.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import lordario.databases.DatabaseHandler;
import lordario.dialogs.Signin_dialog;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.Review;
import lordario.utils.DateTimeUtils;

/** Writing a review from the place sheet, and the review's social actions. */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer server = new TestServer();
	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Used both to find the form fragment and to read its recorded request.
	 */
	private static final String FORM = FragmentAddReviewRevamp.class.getSimpleName();

	/**
	 * Clicks a view of the activity and runs the looper so the screen it opens is ready.
	 */
	private static void click(ActivityMain main, int id) {
		main.findViewById(id).performClick();
		idle();
	}

	/** The review form on top. */
	private static View form() {
		// Fails with a NullPointerException if no form is open.
		return ActivityMain.getFragmentForTag(FORM).getView();
	}

	@Test
	public void signedInUserWritesAReviewFromThePlaceSheet() throws Exception {
		signIn(context);
		ActivityMain main = AppTestRule.startMain();
		// Handed on as a parcel, as intents and arguments carry places, so it has no review list.
		openPlaceSheet(main, place().copy());
		click(main, R.id.ll_poi_details_add_review);
		View v = form();
		((EditText) v.findViewById(R.id.et_dialog_add_review_text)).setText("Fresh bread every morning");
		((RatingBar) v.findViewById(R.id.tv_dialog_add_review_ratingbar)).setRating(4f);
		// The reply grants 10 points, and the points are read before submitting so the gain can be
		// checked.
		server.answer(FORM, "{\"status\":\"1\",\"points\":\"10\"}");
		int points = Integer.parseInt(AppPreferences.getInstance(context).getPoints());
		v.findViewById(R.id.btn_dialog_add_review_submit).performClick();
		// Bodies are form-encoded, so spaces appear as "+" and the 4-star rating as "4.0".
		String body = server.last(FORM).body;
		assertNotNull(body);
		assertTrue(body, body.contains("poi_id=501") && body.contains("rating=4.0")
				&& body.contains("review=Fresh+bread+every+morning") && body.contains("access_token=token-77"));
		server.settle();
		// Accepted: the form closes, and the review is kept and listed under the user's reviews.
		assertNull(ActivityMain.getFragmentForTag(FORM));
		// Reading the user's reviewed places from the database shows that the accepted review was
		// stored locally.
		List<Place> reviewed = DatabaseHandler.getInstance(context).getReviewedPlacesForUser(0, null);
		assertEquals(1, reviewed.size());
		assertEquals("Test Bakery", reviewed.get(0).getName());
		assertEquals(String.valueOf(points + 10), AppPreferences.getInstance(context).getPoints());
	}

	@Test
	public void guestIsAskedToSignInAndAReviewNeedsARating() throws Exception {
		ActivityMain main = AppTestRule.startMain();
		openPlaceSheet(main, place());
		click(main, R.id.ll_poi_details_add_review);
		// A guest gets the sign-in dialog instead of the form.
		assertTrue(ShadowDialog.getLatestDialog() instanceof Signin_dialog);
		assertNull(ActivityMain.getFragmentForTag(FORM));

		signIn(context);
		click(main, R.id.ll_poi_details_add_review);
		View form = form();
		((EditText) form.findViewById(R.id.et_dialog_add_review_text)).setText("No stars given");
		form.findViewById(R.id.btn_dialog_add_review_submit).performClick();
		// With no rating the form shows a toast and sends nothing.
		assertEquals(context.getString(R.string.plz_add_rating), ShadowToast.getTextOfLatestToast());
		assertNull(server.last(FORM));
	}

	@Test
	public void photoPickedThroughThePickerIsUploadedAndItsFailureShown() throws Exception {
		signIn(context);
		ActivityMain main = AppTestRule.startMain();
		openPlaceSheet(main, place());
		click(main, R.id.btn_poi_details_add_photo);
		View form = form();
		ViewGroup slots = form.findViewById(R.id.ll_feedback_upload_photos_container);
		// Tapping the first photo slot opens the picker, which is answered with a generated image.
		slots.getChildAt(0).findViewById(R.id.iv_add_edit_photo).performClick();
		answerPicker(main, pickedImage(context, "shop.png"));
		// A picked photo fills its slot and a new empty slot is added, so one slot becomes two.
		assertEquals("photo and a free slot", 2, slots.getChildCount());
		assertNotNull(((ImageView) slots.getChildAt(0).findViewById(R.id.iv_add_edit_photo)).getDrawable());
		form.findViewById(R.id.btn_dialog_add_review_submit).performClick();
		awaitProgressEnd();
		// No answer is set, so submitting ends in the "service down" toast.
		assertEquals(context.getString(R.string.str_service_temp_down), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceNoteIsRecordedAndPlayedBack() throws Exception {
		signIn(context);
		// The microphone permission is granted so the hold-to-record button can record.
		shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ActivityMain main = AppTestRule.startMain();
		openPlaceSheet(main, place());
		click(main, R.id.ll_poi_details_add_review);
		View form = form();
		form.findViewById(R.id.ib_switch_review_input).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.rl_add_review_voice).getVisibility());
		View fab = form.findViewById(R.id.fab_add_voice);
		String clip = lordario.utils.FileUtils.getVoiceInputReviewFilePath(context, ".mp3");
		// Gives the clip path a 4000 ms duration so that the player can play it back.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(4000, 0));
		touch(fab, MotionEvent.ACTION_DOWN);
		// Three seconds of clock pass while the button is held down.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("27", ((TextView) form.findViewById(R.id.tv_add_voice_timer)).getText().toString());
		touch(fab, MotionEvent.ACTION_UP);
		// Releasing stops the recording and the button shows "pause". Pressing again plays the
		// clip ("play"), and 5 s later, past the 4000 ms clip, it is back at "pause".
		assertEquals("pause", fab.getTag());
		touch(fab, MotionEvent.ACTION_DOWN);
		assertEquals("play", fab.getTag());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("pause", fab.getTag());
	}

	/**
	 * A listed review of place 501, rated 4.0 and timestamped now. The user name is "user "
	 * followed by the id.
	 */
	private static Review review(int id, String userId, String text, String voiceUrl) {
		Review r = new Review();
		r.setReviewId(id);
		r.setUserId(userId);
		r.setUserName("user " + userId);
		r.setText(text);
		r.setVoiceInputUrl(voiceUrl);
		r.setRatingValue("4.0");
		r.setPlaceId("501");
		r.setDateTimeCreated(DateTimeUtils.getCurrentTimeStamp());
		r.setDateTimeModified(DateTimeUtils.getCurrentTimeStamp());
		return r;
	}

	/** Taps the item at the position of the popup menu that shows now. */
	private void chooseFromMenu(int position) {
		ShadowLooper.idleMainLooper();
		ListView items = find(shadowOf(context).getLatestPopupWindow().getContentView(), ListView.class);
		items.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void reviewsAreLikedRepliedToReportedEditedRemovedAndHeard() throws Exception {
		signIn(context);
		ActivityMain main = AppTestRule.startMain();
		Place place = place();
		String voice = "https://media.example/voice/902.mp3";
		place.getListReviews().add(review(901, "12", "Great buns", ""));
		place.getListReviews().add(review(902, "13", "", voice));
		place.getListReviews().add(review(903, USER_ID, "My own words", ""));
		place.setReviewsCount("3");
		// The voice review's url plays for 3000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
		openPlaceSheet(main, place);
		RecyclerView list = main.findViewById(R.id.rv_place_details_reviews);
		assertEquals(3, list.getAdapter().getItemCount());

		// Row 0 is another user's review (901); thumbs-up sends like=1 for it.
		row(list, 0).findViewById(R.id.tv_review_thumbs_up).performClick();
		assertTrue(server.last("request_server_for_like_to_review").body.contains("review_id=901"));
		assertTrue(server.last("request_server_for_like_to_review").body.contains("like=1"));

		row(list, 0).findViewById(R.id.tv_review_reply).performClick();
		View popup = shadowOf(context).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_write_reply)).setText("Thanks for the tip");
		popup.findViewById(R.id.rl_send_reply).performClick();
		assertTrue(server.last("request_server_for_comment_to_review").body.contains("comment=Thanks+for+the+tip"));
		shadowOf(context).getLatestPopupWindow().dismiss();

		// On another user's review, menu item 0 is report, which needs the confirm dialog's
		// positive button.
		row(list, 0).findViewById(R.id.iv_review_overflow_menu).performClick();
		chooseFromMenu(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(server.last("report_as_spam_req").body.contains("review_id=901"));

		// Row 2 is the signed-in user's own review (903), whose menu offers edit at 0 and remove
		// at 1.
		row(list, 2).findViewById(R.id.iv_review_overflow_menu).performClick();
		chooseFromMenu(0);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_dialog_add_review_text)).setText("Even better now");
		edit.findViewById(R.id.btn_dialog_add_review_submit).performClick();
		assertTrue(server.last("edit_review_req").body.contains("review=Even+better+now"));
		row(list, 2).findViewById(R.id.iv_review_overflow_menu).performClick();
		chooseFromMenu(1);
		assertTrue(server.last("remove_review_req").body.contains("review_id=903"));

		// The looper runs after fetching the voice row so the row is bound before its play button
		// is used.
		View voiceRow = row(list, 1);
		ShadowLooper.idleMainLooper();
		voiceRow.findViewById(R.id.fab_play_voice_input_review).performClick();
		assertEquals("play", voiceRow.findViewById(R.id.fab_play_voice_input_review).getTag());
		// After 4 s, past the 3000 ms clip, the button is back at "pause".
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals("pause", voiceRow.findViewById(R.id.fab_play_voice_input_review).getTag());
		server.settle();
	}

	@Test
	public void restaurantReviewIsWrittenAndEditedInItsOwnScreen() throws Exception {
		signIn(context);
		// A RESTAURANT subcategory gets the restaurant review screen. The place is stored before
		// start, because the screen is given only its id under "key_bundle".
		Place grill = place();
		grill.setName("Grill House");
		grill.setSubCategoryName("RESTAURANT");
		Review mine = review(903, USER_ID, "Good grills", "");
		grill.getListReviews().add(mine);
		grill.setReviewsCount("1");
		MyApplication.getInstance().getDatabaseHandler().insertOrUpdatePlace(grill, DateTimeUtils.getCurrentTimeStamp());
		ActivityMain main = AppTestRule.startMain();

		// The full place page opens the restaurant form with the place id (FragmentPoiDetails).
		Intent add = new Intent(context, ActivityAddReview.class).putExtra("key_bundle", grill.getId());
		ActivityAddReview form = Robolectric.buildActivity(ActivityAddReview.class, add).setup().get();
		// The restaurant form's first category is taste.
		assertEquals(context.getString(R.string.taste), ((TextView) form.findViewById(R.id.tv_cat1)).getText().toString());
		((RatingBar) form.findViewById(R.id.tv_add_review_ratingbar)).setRating(5f);
		((RatingBar) form.findViewById(R.id.rating_bar_cat1)).setRating(4f);
		((EditText) form.findViewById(R.id.et_add_review_text)).setText("Great kebabs");
		// No answer is set for adding, so saving shows the add-error toast.
		shadowOf(form).clickMenuItem(R.id.mi_ed_profile_save);
		assertEquals(context.getString(R.string.str_an_error_occurred_while_adding_review), ShadowToast.getTextOfLatestToast());

		// The user's own review, edited from the place sheet.
		openPlaceSheet(main, grill);
		RecyclerView list = main.findViewById(R.id.rv_place_details_reviews);
		row(list, 0).findViewById(R.id.iv_review_overflow_menu).performClick();
		chooseFromMenu(0);
		// Editing one's own review at a restaurant opens ActivityAddReview for a result instead of
		// the sheet's dialog.
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ActivityAddReview.class.getName(), edit.intent.getComponent().getClassName());
		// Built from that intent, the form is prefilled with the review's text.
		form = Robolectric.buildActivity(ActivityAddReview.class, edit.intent).setup().get();
		assertEquals("Good grills", ((EditText) form.findViewById(R.id.et_add_review_text)).getText().toString());
		((EditText) form.findViewById(R.id.et_add_review_text)).setText("Even better grills");
		// With an accepted edit, the form finishes with RESULT_OK once the reply is settled.
		server.answer("edit_review_req", "{\"status\":\"1\",\"data\":{\"review_time_modified\":\"2026-12-01 10:00:00\",\"sum_rating\":4.5}}");
		shadowOf(form).clickMenuItem(R.id.mi_ed_profile_save);
		assertTrue(server.last("edit_review_req").body.contains("review=Even+better+grills"));
		server.settle();
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	private static void touch(View v, int action) {
		// A single event at (1, 1) with zero down and event times. It is recycled after dispatch,
		// and the looper then runs the handlers it posted.
		MotionEvent e = MotionEvent.obtain(0, 0, action, 1, 1, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		ShadowLooper.idleMainLooper();
	}
}
