/*
 * Robolectric tests that drive the signed-in main activity through the contribution screens: the
 * CNG report, the iftar point form, the queued photo upload, the timeline, the leaderboard and the
 * navigation reward. Each test writes the session with signIn and starts the main activity through
 * AppTestRule. It then acts through drawer items, toolbar items and clicks, and checks what the
 * screens show and what reached the TestServer rule. The app posts much of its work to the main
 * looper, so nearly every step is followed by idle(), or by server.settle() once a request is out,
 * before anything is asserted.
 */
package com.miratix.tplmaps;

import static com.miratix.tplmaps.ContributionSession.USER_ID;
import static com.miratix.tplmaps.ContributionSession.awaitProgressEnd;
import static com.miratix.tplmaps.ContributionSession.bottomSheet;
import static com.miratix.tplmaps.ContributionSession.idle;
import static com.miratix.tplmaps.ContributionSession.openPlaceSheet;
import static com.miratix.tplmaps.ContributionSession.pickedImage;
import static com.miratix.tplmaps.ContributionSession.place;
import static com.miratix.tplmaps.ContributionSession.row;
import static com.miratix.tplmaps.ContributionSession.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import lordario.adapters.RVAdapterTimeline;
import lordario.databases.DatabaseHandler;
import lordario.managers.GamificationManager;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.PendingImage;
import lordario.structures.app.Place;
import lordario.structures.app.Timeline;

/** The CNG report, iftar points, queued photo uploads, the timeline and the leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class ContributionJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	/**
	 * Tests look up requests on this server by tag and set its answers with answer(tag, body); a
	 * request with no answer set is what drives the failure paths below.
	 */
	@Rule public TestServer server = new TestServer();
	/**
	 * The Robolectric application, used for string resources, preferences, the database and
	 * recorded service starts.
	 */
	private final Application context = RuntimeEnvironment.getApplication();

	private static void openFromDrawer(ActivityMain main, int itemId) {
		NavigationView drawer = main.findViewById(R.id.main_navigation_view);
		// Runs the drawer item as though it were tapped, so the main activity swaps in the
		// matching fragment or starts the matching activity.
		drawer.getMenu().performIdentifierAction(itemId, 0);
		// Lets the fragment transaction run, so callers can find the new fragment by tag at once.
		idle();
	}

	/** Taps the toolbar action the screen on top shows. */
	private static void toolbarAction(ActivityMain main, int itemId) {
		// Idles first so the toolbar menu has been rebuilt for the screen now on top; otherwise
		// the visibility check could see the previous screen's items.
		idle();
		Toolbar toolbar = main.findViewById(R.id.toolbar_main_normal);
		assertTrue(toolbar.getMenu().findItem(itemId).isVisible());
		toolbar.getMenu().performIdentifierAction(itemId, 0);
		idle();
	}

	@Test
	public void cngReportNeedsAPhotoAndATypeAndIsSent() throws Exception {
		signIn(context);
		ActivityMain main = AppTestRule.startMain();
		// A new process has no location fix and no earlier tap (statics kept from other tests here).
		LocationService.mLocation = null;
		ActivityMain.mLastClickTime = 0;
		main.findViewById(R.id.fab_map_cng_pak).performClick();
		idle();
		main.findViewById(R.id.btn_cngpak_next).performClick();
		// The next button starts the report helper for a result, and the test checks that the
		// intent carries a Location extra under the "key_longitude" key.
		ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ActivityCNGPakHelper.class.getName(), start.intent.getComponent().getClassName());
		assertNotNull(start.intent.<Location>getParcelableExtra("key_longitude"));
		// setup() takes the helper through create, start and resume with that same intent, as the
		// platform would.
		ActivityCNGPakHelper report = Robolectric.buildActivity(ActivityCNGPakHelper.class, start.intent).setup().get();

		// The picker opens at once; backing out of it leaves the report without a photo.
		ShadowActivity.IntentForResult pick = shadowOf(report).getNextStartedActivityForResult();
		// A cancelled pick hands back no data, so submitting must still ask for a photo.
		shadowOf(report).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		report.findViewById(R.id.btn_cngpak_submit).performClick();
		assertEquals(context.getString(R.string.str_add_photo), ShadowToast.getTextOfLatestToast());

		report.findViewById(R.id.container_cng_pak_image).performClick();
		pick = shadowOf(report).getNextStartedActivityForResult();
		shadowOf(report).receiveResult(pick.intent, Activity.RESULT_OK, pickedImage(context, "bin.png"));
		idle();
		report.findViewById(R.id.btn_cngpak_submit).performClick();
		assertEquals(context.getString(R.string.str_add_compaint_type), ShadowToast.getTextOfLatestToast());

		report.findViewById(R.id.spn_cng_select).performClick();
		// Picks the third entry (index 2) of the complaint type list that the spinner shows as a
		// dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		((EditText) report.findViewById(R.id.et_cngpak_description)).setText("Bins overflowing");
		report.findViewById(R.id.btn_cngpak_submit).performClick();
		awaitProgressEnd();
		// No answer was set for this request, so the report shows the service-down toast and is
		// not finishing.
		assertEquals(context.getString(R.string.str_service_temp_down), ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());
	}

	@Test
	public void iftarPointWithItsDonationIsSentFromTheToolbar() throws Exception {
		signIn(context);
		ActivityMain main = AppTestRule.startMain();
		openFromDrawer(main, R.id.mi_drawer_item_iftar_point);
		FragmentAddIftarPoint form = (FragmentAddIftarPoint) ActivityMain.getFragmentForTag(FragmentAddIftarPoint.TAG);
		View v = form.getView();
		((EditText) v.findViewById(R.id.et_add_iftar_name)).setText("Street Kitchen");
		EditText phone = v.findViewById(R.id.et_add_iftar_phone);
		phone.setText("03001234567");
		// The add-phone button joins the first number to the next one; the request below carries
		// them as "03001234567%3B0211234567", the two numbers split by a URL-encoded semicolon.
		v.findViewById(R.id.btn_add_iftar_phone).performClick();
		phone.append("0211234567");
		// The donation field opens a bottom sheet instead of a keyboard; its yes choice writes the
		// "yes" string into the field and is sent as donation=1.
		v.findViewById(R.id.et_add_iftar_donation).performClick();
		idle();
		bottomSheet(main).findViewById(R.id.tv_yes).performClick();
		idle();
		assertEquals(context.getString(R.string.yes), ((EditText) v.findViewById(R.id.et_add_iftar_donation)).getText().toString());

		// Without a place on the map nothing is sent.
		toolbarAction(main, R.id.mi_toolbar_submit);
		assertEquals(View.VISIBLE, v.findViewById(R.id.tv_add_iftar_error_location).getVisibility());
		// A null here means no iftar request was recorded at all.
		assertNull(server.last("req_tag_add_iftar_point"));

		v.findViewById(R.id.btn_add_iftar_drop_pin).performClick();
		idle();
		Place picked = new Place();
		picked.setName("Clock Tower Square");
		picked.setX(67.01);
		picked.setY(24.85);
		// The place's X is its longitude and its Y its latitude, which is why the body is checked
		// for lat=24.85 and lng=67.01.
		main.onMapDropPinSelected(picked, null); // the pin confirmed on the map (MapDropPinManager)
		idle();
		assertTrue(((TextView) v.findViewById(R.id.btn_add_iftar_drop_pin)).getText().toString().contains("Clock Tower Square"));
		toolbarAction(main, R.id.mi_toolbar_submit);
		String body = server.last("req_tag_add_iftar_point").body;
		assertTrue(body, body.contains("name=Street+Kitchen") && body.contains("phone=03001234567%3B0211234567")
				&& body.contains("lat=24.85") && body.contains("lng=67.01") && body.contains("donation=1"));
		// After the request settles the form is still the fragment under its tag, so sending does
		// not close it.
		server.settle();
		assertTrue(ActivityMain.getFragmentForTag(FragmentAddIftarPoint.TAG) instanceof FragmentAddIftarPoint);
	}

	@Test
	public void pendingPhotoStaysQueuedWhenThePeriodicUploadCannotStart() throws Exception {
		signIn(context);
		PendingImage pending = new PendingImage();
		pending.setPendingId("pending-1");
		pending.setPlaceId("700");
		pending.setPlaceName("Corner Bakery");
		pending.setPlaceEditType("addpoi");
		// The path names a cache file that this test never writes.
		pending.setImageURI(context.getCacheDir() + "/front-compressed.jpg");
		pending.setTotalImages(1);
		pending.setUserId(USER_ID);
		pending.setUserAccessToken("token-77");
		DatabaseHandler.getInstance(context).insertPendingImageData(pending);

		AppTestRule.startMain();
		// Finds the periodic job that starting the main activity enqueued, by a unique name built
		// as "gcm:" plus the service class and the task tag, and JobSteps runs it at once.
		WorkInfo work = JobSteps.enqueuedWork(context, "gcm:lordario.services.MyNetworkGCMTaskService:tag_task_periodic_log");
		JobSteps.runWork(context, work);
		idle();
		// The photo address is hidden, so the upload request cannot be built: the photo waits for the next run.
		List<PendingImage> left = DatabaseHandler.getInstance(context).getAllPendingImages();
		assertEquals(1, left.size());
		assertEquals("pending-1", left.get(0).getPendingId());
		// Drains every service start the shadow recorded and checks that none names an upload
		// service, so the photo neither left nor was dropped.
		for (Intent started; (started = shadowOf(context).getNextStartedService()) != null; ) {
			assertFalse(started.toString(), started.getComponent().getClassName().contains("uploadservice"));
		}
	}

	@Test
	public void timelineListsTheUsersActivityByMonth() throws Exception {
		signIn(context);
		ActivityMain main = AppTestRule.startMain();
		openFromDrawer(main, R.id.mi_drawer_item_timeline);
		View timeline = ActivityMain.getFragmentForTag(FragmentTimeline.TAG).getView();
		// Polls for at most 50 x 50 ms, about 2.5 s, for the empty-state header that appears once
		// the read ends.
		for (int i = 0; i < 50 && timeline.findViewById(R.id.tv_list_empty_state_header) == null; i++) {
			Thread.sleep(50); // the timeline is read from the database on a background thread
			idle();
		}
		assertEquals(context.getString(R.string.no_timeline_activity),
				((TextView) timeline.findViewById(R.id.tv_list_empty_state_header)).getText().toString());
		main.onBackPressed();
		idle();

		// A place, then an address, made favourites from their sheets are the user's latest activity.
		openPlaceSheet(main, place());
		main.findViewById(R.id.ll_poi_details_favorite).performClick();
		idle();
		main.onBackPressed();
		idle();
		Place address = place();
		address.setId("502");
		address.setFKey("502");
		address.setType("address");
		address.setName("12 Mall Road");
		openPlaceSheet(main, address);
		main.findViewById(R.id.ll_poi_details_favorite).performClick();
		idle();
		main.onBackPressed();
		idle();
		openFromDrawer(main, R.id.mi_drawer_item_timeline);
		timeline = ActivityMain.getFragmentForTag(FragmentTimeline.TAG).getView();
		RecyclerView list = timeline.findViewById(R.id.rv_timeline);
		for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		// Three rows: one month header and the two favourites.
		assertEquals(3, list.getAdapter().getItemCount());
		// The header is the current month's full name, a comma and the four-digit year, in
		// English.
		String month = new java.text.SimpleDateFormat("MMMM, yyyy", java.util.Locale.ENGLISH).format(new java.util.Date());
		assertEquals(month, ((TextView) row(list, 0).findViewById(R.id.tvTimelineDateHeader)).getText().toString());
		// Both within the same second: either may come first.
		Set<String> titles = new HashSet<>();
		// Rows 1 and 2 follow the header at row 0; a set compares them without depending on their
		// order.
		for (int i = 1; i <= 2; i++) titles.add(((TextView) row(list, i).findViewById(R.id.tvTimelineTitle)).getText().toString());
		assertEquals(new HashSet<>(Arrays.asList("12 Mall Road", "Test Bakery")), titles);
	}

	/** Leaving the timeline before its entries are read: the late result is dropped. */
	@Test
	public void timelineLeftBeforeItsEntriesAreReadStaysClosed() {
		signIn(context);
		ActivityMain main = AppTestRule.startMain();
		List<Runnable> reads = new ArrayList<>();
		// AsyncTask work is collected in place of being run, so the timeline read can be held back
		// until after the fragment has gone.
		ShadowPausedAsyncTask.overrideExecutor(reads::add);
		openFromDrawer(main, R.id.mi_drawer_item_timeline);
		main.onBackPressed();
		idle();
		// Runs the held reads only once back has removed the timeline; their late result must not
		// bring the fragment back.
		reads.forEach(Runnable::run);
		idle();
		assertNull(ActivityMain.getFragmentForTag(FragmentTimeline.TAG));
	}

	/** Rule: a review row bound where a deleted review was shown gets its sections and title colour back. */
	@Test
	public void timelineReviewRowAfterADeletedOneShowsItsSections() {
		ActivityMain main = AppTestRule.startMain();
		Place deleted = place();
		// An id of "-1" with an empty description is how this test models a deleted review.
		deleted.setId("-1");
		deleted.setFKey("-1");
		deleted.setDescription("");
		Place review = place();
		review.setDescription("Fresh bread");
		for (Place p : Arrays.asList(deleted, review)) {
			p.setTimeline(new Timeline(USER_ID, p.getId(), Timeline.TimelineDataType.ADD_TEXT_REVIEW.ordinal(), "2024-05-01 10:00:00"));
		}
		// The adapter gets a fresh mutable list of both places, so the deleted one is bound first
		// at position 0.
		RVAdapterTimeline adapter = new RVAdapterTimeline(main, new ArrayList<>(Arrays.asList(deleted, review)));
		RecyclerView list = new RecyclerView(main);
		list.setLayoutManager(new LinearLayoutManager(main));
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, Timeline.TimelineDataType.ADD_TEXT_REVIEW.ordinal());
		// Binding the same holder at position 0 and then 1 mimics a recycled row: whatever the
		// deleted entry hid or greyed must be put back by the review's bind.
		adapter.onBindViewHolder(holder, 0);
		adapter.onBindViewHolder(holder, 1);
		assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.llTimelinePoi).getVisibility());
		assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.llTimelineReviewText).getVisibility());
		assertEquals(main.getColor(com.telvino.R.color.black), ((TextView) holder.itemView.findViewById(R.id.tvTimelineTitle)).getCurrentTextColor());
	}

	private static String user(String id, String name, String points, String reviews) {
		// Written with single quotes so it reads inside Java strings; LEADERBOARD turns every one
		// into a double quote before use.
		return "{'user_id':'" + id + "','user_name':'" + name + "','address':'Karachi','points':'" + points + "','profile_image':'default.jpg',"
				+ "'leader_board':{'miles':'4','photos':'1','reviews':'" + reviews + "','contributions':'1','rank':'1'}}";
	}

	/**
	 * Two pages, "This week" and "All time"; only the first lists anyone in data, and both carry
	 * the signed-in user's user_data.
	 */
	private static final String LEADERBOARD = ("{'status':1,'list':[{'title':'This week','data':[" + user("12", "Ayesha", "320", "9") + "],"
			+ "'user_data':" + user(USER_ID, "Test Contributor", "40", "1") + "},{'title':'All time','data':[],'user_data':"
			+ user(USER_ID, "Test Contributor", "40", "1") + "}]}").replace('\'', '"');

	@Test
	public void leaderboardShowsEachUsersScoreAndIsSharedAsAScreenshot() throws Exception {
		signIn(context);
		ActivityMain main = AppTestRule.startMain();
		// The answer is set before the drawer opens so the profile request made on opening finds
		// it.
		server.answer("request_server_profile_gamified", LEADERBOARD);
		openFromDrawer(main, R.id.mi_drawer_item_leaderboard);
		server.settle();
		Fragment board = ActivityMain.getFragmentForTag(FragmentLeaderBoard.class.getSimpleName());
		ViewPager pager = board.getView().findViewById(R.id.container);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("This week", pager.getAdapter().getPageTitle(0));
		idle();
		RecyclerView ranks = pager.findViewById(R.id.recyclerview_leaderboard);
		// The first page's list has a one-entry data list together with the user's own user_data,
		// and the test expects two rows.
		assertEquals(2, ranks.getAdapter().getItemCount());
		View first = row(ranks, 0);
		// Taps 5 px inside the first row's corner with a real down and up, because the row reacts
		// to touch; the dialog then shows that user's name and review count, "9".
		tap(ranks, first.getLeft() + 5, first.getTop() + 5);
		assertEquals("Ayesha", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_lb_dialog_name)).getText().toString());
		assertEquals("9", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.reviews_count)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dismiss_dialog).performClick();

		toolbarAction(main, R.id.mi_toolbar_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a send intent whose stream is the screenshot; a content URI from the
		// app's file provider that opens to a non-null stream shows the image file exists.
		Uri screenshot = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.miratix.tplmaps.lordario.providers.MyFileProvider", screenshot.getAuthority());
		assertNotNull(context.getContentResolver().openInputStream(screenshot));
	}

	@Test
	public void navigationRewardShowsThePointsAndAddsThem() throws Exception {
		signIn(context);
		ActivityMain main = AppTestRule.startMain();
		server.answer("request_server_live_nav_score", "{\"status\":\"1\",\"points\":\"15\"}");
		// As the turn-by-turn navigation reports a finished trip (MapTurnByTurnNavigationManager).
		new GamificationManager(main).fetchLiveNavScore("car", 24.86, 67.0, 24.9, 67.1, 12.5);
		server.settle();
		// The reward is shown as a popup window, not a dialog, so it is read from the shadow
		// application.
		View reward = shadowOf(context).getLatestPopupWindow().getContentView();
		assertEquals("15", ((TextView) reward.findViewById(R.id.txt_points_no)).getText().toString());
		// signIn stored 40 points through the leaderboard preferences; the answer adds 15, so 40 +
		// 15 = 55 is saved.
		assertEquals("55", AppPreferences.getInstance(context).getPoints());
		reward.findViewById(R.id.txt_btn_continue).performClick();
		assertFalse(shadowOf(context).getLatestPopupWindow().isShowing());
	}

	private static void tap(View v, float x, float y) {
		// Both events share the down time; the up comes 50 ms later at the same point, so the view
		// sees a short tap and not a long press or a drag.
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		// MotionEvents come from a pool, so they are handed back once they have been dispatched.
		down.recycle();
		up.recycle();
		// Runs the click handlers that the view posts to the main looper, such as opening the
		// dialog.
		idle();
	}
}
