/*
 * Tests the place details sheet by opening a stored recent search from the search screen while the
 * test server answers the details, travel cost and words lookups. Each test registers its answers
 * before openRecentPlace, because the sheet makes its requests as it opens; the checks then read
 * visible texts, started intents and the latest dialog. With no answers registered the details
 * request goes unanswered and only the error path is checked. For the photos, the recorded intents
 * are followed by building the gallery and full-screen pager activities from them.
 */
package com.miratix.tplmaps;

import static com.miratix.tplmaps.PlaceJobs.shown;
import static com.miratix.tplmaps.PlaceJobs.texts;
import static com.miratix.tplmaps.PlaceJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privovia.library.FullScreenImageActivity;
import com.privovia.library.ImageGalleryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lordario.databases.DatabaseHandler;
import lordario.dialogs.Signin_dialog;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;

/** The place details sheet and its photos in the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailsJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer server = new TestServer();

	/**
	 * One detail record, two images and a reviews block with no reviews; photo_count 2 is what the
	 * photo count text shows. The review test replaces the exact review_count and all_reviews
	 * text, so that part must stay as written.
	 */
	private static final String DETAILS = "{\"status\":\"1\",\"details\":[{\"phone\":\"04235761234\",\"cpd_address\":\"Mall Road, Lahore\","
			+ "\"province\":\"Punjab\",\"city_name\":\"Lahore\",\"area\":\"Anarkali\",\"subarea\":\"Mall\",\"locname\":\"Cafe Blue\",\"fkey\":\"5001\","
			+ "\"id\":\"101\",\"type\":\"poi\",\"url\":\"\",\"description\":\"Coffee and cakes\",\"subcategory\":\"Cafe\",\"subcategory_id\":\"12\","
			+ "\"is_wheelchair_available\":\"0\",\"weekdays_closetime\":\"23:00\",\"lat\":31.5497,\"lng\":74.3436}],"
			+ "\"images\":[{\"url\":\"http://img.invalid/p1.jpg\",\"url_t\":\"http://img.invalid/t1.jpg\",\"id\":\"71\",\"user\":{\"id\":\"9\",\"name\":\"Sara\"}},"
			+ "{\"url\":\"http://img.invalid/p2.jpg\",\"url_t\":\"http://img.invalid/t2.jpg\",\"id\":\"72\",\"user\":{\"id\":\"9\",\"name\":\"Sara\"}}],"
			+ "\"reviews\":{\"status\":\"1\",\"sum_rating\":\"4.5\",\"review_count\":\"0\",\"all_reviews\":[]},\"photo_count\":2}";

	private void answerDetails(boolean withWords) {
		// The test expects the sheet to show 12 mins for this cost, which matches 754000 read as
		// milliseconds and floored to whole minutes (754000 / 60000 = 12.57).
		server.answer("getDetails", DETAILS).answer("odcosts", "[{\"timeCost\":\"754000\"}]");
		// Only the tests that check the words lookup would need it; the unanswered-details test
		// registers nothing at all.
		if (withWords) server.answer("what3words.com/v2/reverse", "{\"status\":{\"status\":\"200\"},\"words\":\"index.home.raft\"}");
	}

	/** Opens the sheet as a user does: the place from the database among the recent searches. */
	private ActivityMain openRecentPlace() {
		// The device fix set here becomes the origin of the travel cost request checked in the
		// first test.
		ActivityMain main = PlaceJobs.startAt(server, 31.52, 74.35);
		// The stored place's fkey 5001 and type poi are what the details request carries, as
		// checked in the error test.
		DatabaseHandler.getInstance(main).insertOrUpdateRecentlySearchedPlaceByConstraints(PlaceJobs.cafe(), "2024-01-01 10:00:00");
		FragmentSearch search = PlaceJobs.openSearch(server);
		PlaceJobs.clickRow(search.getView().findViewById(R.id.rv_recent_search), "Cafe Blue");
		server.settle();
		// A second settle lets requests started from the first round's answers complete as well.
		server.settle();
		return main;
	}

	/** Name, category, drive time, guest favourite, share, call, report and directions. */
	@Test
	public void placeSheetShowsThePlaceAndItsActions() throws Exception {
		answerDetails(true);
		ActivityMain main = openRecentPlace();
		assertEquals("Cafe Blue", texts(main.findViewById(R.id.tv_bs_poi_details_name)).get(0));
		assertEquals("Cafe", texts(main.findViewById(R.id.tv_bs_poi_details_cat)).get(0));
		// Origins are the device fix and destinations the coordinates from the details answer, for
		// one element.
		assertNotNull(server.sent("odcosts?origins=31.52,74.35&destinations=31.5497,74.3436&elementCount=1"));
		assertEquals("12 mins", texts(main.findViewById(R.id.txt_time)).get(0).trim());
		assertEquals("index.home.raft", texts(main.findViewById(R.id.tv_poi_details_w3w)).get(0));

		// With nobody signed in, both the favourite and the report item open the sign-in dialog
		// rather than acting.
		main.findViewById(R.id.iv_fav).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof Signin_dialog);
		ShadowDialog.getLatestDialog().dismiss();
		main.findViewById(R.id.ll_poi_details_more).performClick();
		server.settle();
		// The popup menu is not part of the activity's views, so PlaceJobs finds its list through
		// the window manager.
		PlaceJobs.clickPopupItem(R.id.mi_spam);
		assertTrue(ShadowDialog.getLatestDialog() instanceof Signin_dialog);
		ShadowDialog.getLatestDialog().dismiss();

		main.findViewById(R.id.cv_share2).performClick();
		// Share starts a chooser wrapping a text intent that includes the place name.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Cafe Blue"));

		main.findViewById(R.id.cv_call).performClick();
		AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
		// Call asks for confirmation first; its positive button dials the phone number from the
		// details answer.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		server.settle();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals("tel:04235761234", dial.getDataString());

		// The directions button opens navigation with the place passed as the destination
		// argument.
		main.findViewById(R.id.bs_fab).performClick();
		server.settle();
		assertTrue(top() instanceof FragmentNavigation);
		assertEquals("Cafe Blue", ((Place) top().getArguments().getParcelable("key_navigation_to_object")).getName());
	}

	/** "More details" in the sheet's menu opens the place page with its reviews and photos. */
	@Test
	public void moreDetailsOpensThePlacePageWithItsReviewsAndPhotos() throws Exception {
		String review = "{\"review_id\":901,\"name\":\"Sara\",\"user_id\":\"9\",\"profile_image_url\":\"\",\"rating\":\"4\","
				+ "\"rating_category_1\":\"0\",\"rating_category_2\":\"0\",\"rating_category_3\":\"0\",\"review_time\":\"2024-05-01 10:00:00\","
				+ "\"review_time_modified\":\"2024-05-01 10:00:00\",\"review\":\"Great coffee\",\"audio_review\":\"\",\"review_likes\":0,\"comments_count\":0}";
		answerDetails(true);
		// Registered after answerDetails under the same key, and the test relies on this answer,
		// with its one review, being the one served.
		server.answer("getDetails", DETAILS.replace("\"review_count\":\"0\",\"all_reviews\":[]", "\"review_count\":\"1\",\"all_reviews\":[" + review + "]"));
		ActivityMain main = openRecentPlace();
		main.findViewById(R.id.ll_poi_details_more).performClick();
		server.settle();
		PlaceJobs.clickPopupItem(R.id.mi_details);
		server.settle();
		assertTrue(top() instanceof FragmentPoiDetails);
		View page = top().getView();
		RecyclerView reviews = page.findViewById(R.id.rv_place_details_reviews);
		assertEquals(1, reviews.getAdapter().getItemCount());
		// The count is the digit and the photos string with no space between them, taken from
		// photo_count 2.
		assertEquals("2" + main.getString(R.string.photos), texts(page.findViewById(R.id.tv_poi_details_photos_count)).get(0));
	}

	/** Rule: a signed-in user's favourite is stored for that user, and a second tap removes it. */
	@Test
	public void favouriteIsStoredForTheSignedInUser() {
		// A stored session makes the favourite tap act directly, unlike the sign-in dialog in the
		// first test.
		AppPreferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
				.saveLoginSession("7", "Ann Lee", "ann@example.com", "03001234567", true, "email", "token-7");
		answerDetails(true);
		ActivityMain main = openRecentPlace();
		// The place the sheet itself holds, so the database check uses the same object the tap
		// acted on.
		Place place = ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().getObject().getPlace();
		DatabaseHandler db = DatabaseHandler.getInstance(main);
		main.findViewById(R.id.iv_fav).performClick();
		assertTrue(db.isFavoritePlaceForUser(place));
		main.findViewById(R.id.iv_fav).performClick();
		assertFalse(db.isFavoritePlaceForUser(place));
	}

	/** Error path: the details' host fails here; the map hides its loading view, no sheet. */
	@Test
	public void unansweredDetailsHideTheLoadingView() {
		// No answers are registered here, so the details request fails.
		ActivityMain main = openRecentPlace();
		assertNotNull(server.sent("getDetails_v0.9?fkey=5001&type=poi"));
		assertFalse(shown(main.findViewById(R.id.layout_loading)));
		assertNull(main.findViewById(R.id.tv_bs_poi_details_name));
	}

	/** The expanded sheet's photos open the gallery grid, and a photo the full-screen pager. */
	@Test
	public void photosOpenTheGalleryAndTheFullScreenPager() {
		answerDetails(true);
		ActivityMain main = openRecentPlace();
		((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
		assertTrue(shown(main.findViewById(R.id.iv_poi_details_photo)));
		assertEquals("2" + main.getString(R.string.photos), texts(main.findViewById(R.id.tv_poi_details_photos_count)).get(0));
		main.findViewById(R.id.iv_poi_details_photo).performClick();

		// The gallery start is recorded on the application rather than on the activity, so it is
		// read from the application's shadow.
		Activity gallery = start(shadowOf(main.getApplication()).getNextStartedActivity(), ImageGalleryActivity.class);
		RecyclerView grid = gallery.findViewById(R.id.rv_images);
		assertEquals(2, grid.getAdapter().getItemCount());
		// The grid gets no layout pass in the test, so it is measured and laid out at 1080 by 1920
		// to create its rows before the first one is clicked.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 1920);
		grid.getChildAt(0).performClick();
		Activity pager = start(shadowOf(gallery).getNextStartedActivity(), FullScreenImageActivity.class);
		assertEquals(2, ((ViewPager) pager.findViewById(R.id.vp_images)).getAdapter().getCount());
		// The first of the two photos was clicked, so the counter reads 1 of 2.
		assertEquals("1 of 2", texts(pager.findViewById(R.id.tv_counter)).get(0));
	}

	private Activity start(Intent intent, Class<? extends Activity> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Robolectric only records the start, so the activity is built from the recorded intent,
		// and its requests are settled before it is returned.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		server.settle();
		return activity;
	}
}
