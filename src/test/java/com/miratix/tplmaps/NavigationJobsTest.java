/*
 * Robolectric tests that start turn-by-turn navigation from the route overview sheet and then feed
 * simulated location fixes. Each test checks the navigation's turn slider, spoken instructions,
 * the navigation notification, reroute requests or arrival. Setup stores the main screen, the
 * navigation manager and the speech engine in fields that every test and helper shares. Each test
 * then moves the user only through drive(), which idles the main looper for a second after every
 * fix so the navigation handles it before the next assertion.
 */
package com.miratix.tplmaps;

import static com.miratix.tplmaps.RouteTestSupport.DEST;
import static com.miratix.tplmaps.RouteTestSupport.START;
import static com.miratix.tplmaps.RouteTestSupport.TURN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import lordario.managers.MapTurnByTurnNavigationManager;
import lordario.structures.userActivities.UserMapTBTNavigationOverviewActivity;

/** Turn-by-turn navigation along a route from the overview, with locations from the platform. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesPresentShadow.class, instrumentedPackages = "com.google.android.gms.common")
public class NavigationJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	/**
	 * Fake route server; setup makes it answer only requests carrying the algorithm parameter
	 * shown, and returns null for any other.
	 */
	@Rule public TestServer net = new TestServer();

	private ActivityMain main;
	private MapTurnByTurnNavigationManager nav;
	private TextToSpeech tts;

	@Before
	public void startNavigation() throws Exception {
		// The speech engine a new process starts with (an earlier test's main screen keeps its own).
		ReflectionHelpers.setStaticField(ActivityMain.class, "mTextToSpeech", null);
		// Starts the main screen with a location fix, so the planner has a starting point for the
		// route request.
		main = RouteTestSupport.startWithLocation();
		net.answer((url, body) -> url.contains("&algorithm=djkstra") ? RouteResponses.forRequest(url) : null);
		RouteTestSupport.openPlannerTo(main, RouteTestSupport.place("30", "Clock Tower", DEST));
		// Delivers the route response before the manager is read and the overview sheet is used.
		net.settle(0);
		nav = RouteTestSupport.map().getMapTurnByTurnNavigationManager();
		// The Start button takes taps once the sheet has been up for a moment.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The Start button lives in the route overview bottom sheet, not in the activity's own
		// layout.
		View sheet = RouteTestSupport.map().getMapRouteOverviewManager().getBottomSheetRouteOverviewManager().getViewSheet();
		RouteTestSupport.click(sheet.findViewById(R.id.iv_route_overview_start_navigation));
		// The speech engine reports itself ready, as a device's does.
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The speech engine is read after the Start tap, so the instance taken is the one created
		// once the static engine was cleared.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	@Test
	public void navigationFollowsTheDriveSpeaksTheTurnsReroutesAndEndsFromItsNotification() throws Exception {
		// Starting navigation pushes the navigation overview activity on top of the app's own
		// activity stack.
		assertTrue(ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapTBTNavigationOverviewActivity);
		assertTrue(nav.isStartGPSNavigation());

		// On Road A: the turn onto Road B is the current one, and its distance counts down.
		drive(START);
		// At START the user is on the first segment, index 1, and the first spoken line is the
		// route's opening instruction.
		assertEquals(1, nav.getUserSegmentIndex());
		assertEquals("head north", spoken().get(0));
		drive(RouteResponses.offset(START, 50, 0));
		View page = nav.getViewPagerNavigationTurnSlider().findViewWithTag(1);
		assertEquals("Turn right", RouteTestSupport.text(page, R.id.tv_map_navigation_turns_text));
		// 50 m on, the slider shows 250 m left, so the turn lies 300 m from START on this route.
		assertEquals("250 m", RouteTestSupport.text(page, R.id.tv_nav_km));
		assertEquals("250 m - Turn right on Road B", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		drive(RouteResponses.offset(START, 280, 0));
		// At 280 m the spoken prompt gives the remaining 300 - 280 = 20 m.
		assertEquals("After 20 meters turn right", last(spoken()));

		// At the corner the slider moves on to Road B.
		drive(RouteResponses.offset(START, 299, 0));
		// At 299 m, 1 m short of the corner, the user already counts as on Road B.
		assertEquals(2, nav.getUserSegmentIndex());
		assertEquals(2, nav.getViewPagerNavigationTurnSlider().getCurrentItem());

		// 200 m off the road: a new route from here is asked for, and followed.
		double[] away = RouteResponses.offset(TURN, 200, 150);
		drive(away);
		net.settle(0);
		// The spoken line is checked after settle(0), once the reroute request has gone out.
		assertEquals(main.getString(R.string.recalculating_route), last(spoken()));
		List<TestServer.Sent> reroutes = net.all("&reroute=true");
		assertEquals(1, reroutes.size());
		// The reroute URL begins with the fix and the destination, comma-encoded as %2C and
		// separated by an encoded semicolon, %3B.
		assertTrue(reroutes.get(0).url.startsWith(away[0] + "%2C" + away[1] + "%3B" + DEST[0] + "%2C" + DEST[1] + "&"));
		// The new route's second direction starts exactly at the off-road fix, within 1e-9
		// degrees.
		assertEquals(away[0], RouteTestSupport.map().getMapRouteOverviewManager().getSelectedRoute().getListRouteDirections().get(1).getGeomPolyline().get(0).latitude, 1e-9);
		assertTrue(nav.isStartGPSNavigation());

		// The notification's Exit ends the navigation and goes.
		notification().actions[0].actionIntent.send();
		ShadowLooper.idleMainLooper();
		assertFalse(nav.isStartGPSNavigation());
		assertFalse(ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapTBTNavigationOverviewActivity);
		assertNull(notification());
	}

	/** Rule: the card counts down the route's whole minutes, an hour and more among them. */
	@Test
	public void theCardCountsDownTheRoutesMinutes() throws Exception {
		// 65.5 minutes is 3,930,000 ms, so after 280 m the card must show 64 or 65 whole minutes.
		RouteTestSupport.map().getMapRouteOverviewManager().getSelectedRoute().setTotalTime(65.5 * 60000);
		drive(START);
		drive(RouteResponses.offset(START, 280, 0));
		View card = RouteTestSupport.map().bottomSheetNavigationDetails.getViewSheet();
		int minutes = Integer.parseInt(RouteTestSupport.text(card, R.id.tv_endtime_bottom_nav_card));
		assertTrue(String.valueOf(minutes), minutes == 64 || minutes == 65);
		// The unit label carries a leading space.
		assertEquals(" " + main.getString(R.string.str_mins), RouteTestSupport.text(card, R.id.tv_endtime_bottom_nav_card_time));
	}

	@Test
	public void withinFifteenMetresOfTheDestinationTheArrivalIsToldAndNavigationStops() throws Exception {
		drive(START);
		drive(RouteResponses.offset(START, 299, 0));
		// Following Road B toward the destination first, so the later fixes approach it along the
		// route.
		drive(RouteResponses.offset(TURN, 0, 150));
		assertTrue(nav.isStartGPSNavigation());
		// 20 m short is not there yet; 10 m short is.
		drive(RouteResponses.offset(DEST, 0, -20));
		assertTrue(nav.isStartGPSNavigation());
		drive(RouteResponses.offset(DEST, 0, -10));
		String arrived = main.getString(R.string.you_have_reached_your_destination);
		assertEquals(arrived, last(spoken()));
		assertFalse(nav.isStartGPSNavigation());
		assertEquals(arrived, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		// On arrival the slider moves to item 3, past both turns.
		assertEquals(3, nav.getViewPagerNavigationTurnSlider().getCurrentItem());
		assertEquals(main.getString(R.string.subtext_notification_reached_dest), notification().extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		// Arriving never triggers a reroute request.
		assertTrue(net.all("&reroute=true").isEmpty());
	}

	@Test
	public void offTheRouteWithNoConnectionTheRerouteWaitsForTheNextFix() throws Exception {
		drive(START);
		drive(RouteResponses.offset(START, 299, 0));
		ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// Taking the network away makes the app see no connection while the user goes off route.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		drive(RouteResponses.offset(TURN, 200, 150));
		assertTrue(net.all("&reroute=true").isEmpty());

		// Once the connection is back, the next off-route fix, 10 m further, sends the reroute
		// from its own coordinates.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		double[] away = RouteResponses.offset(TURN, 210, 150);
		drive(away);
		net.settle(0);
		List<TestServer.Sent> reroutes = net.all("&reroute=true");
		assertEquals(1, reroutes.size());
		assertTrue(reroutes.get(0).url.startsWith(away[0] + "%2C" + away[1] + "%3B"));
	}

	private void drive(double[] latLng) {
		// Feeds each fix through the same support call, always with the value 8.
		RouteTestSupport.giveLocation(main, latLng, 8);
		// One second of idling lets the navigation process the fix and update its views and
		// speech.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private List<String> spoken() {
		return shadowOf(tts).getSpokenTextList();
	}

	private static String last(List<String> list) {
		// Throws IndexOutOfBoundsException when nothing has been spoken yet.
		return list.get(list.size() - 1);
	}

	private Notification notification() {
		// The navigation notification is posted under id 10; null once it is cancelled.
		return shadowOf(main.getSystemService(NotificationManager.class)).getNotification(10);
	}
}
