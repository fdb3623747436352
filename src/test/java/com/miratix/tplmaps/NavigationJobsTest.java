package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.speech.tts.TextToSpeech;
import android.view.View;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import lordario.managers.MapTurnByTurnNavigationManager;
import lordario.structures.userActivities.UserMapTBTNavigationOverviewActivity;

/** F3: turn-by-turn navigation along a route from the overview, with locations from the platform. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesPresentShadow.class, instrumentedPackages = "com.google.android.gms.common")
public class NavigationJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public RoutingTestNetwork net = new RoutingTestNetwork();

	private final RoutingJobsTest routing = new RoutingJobsTest();
	private ActivityMain main;
	private MapTurnByTurnNavigationManager nav;
	private TextToSpeech tts;

	@Before
	public void startNavigation() throws Exception {
		routing.clearRouteState();
		routing.net = net;
		main = routing.startWithLocation();
		net.answer(url -> url.contains("&algorithm=djkstra") ? RouteResponses.forRequest(url) : null);
		RoutingJobsTest.openPlannerTo(main, RoutingJobsTest.place("30", "Clock Tower", RoutingJobsTest.DEST));
		net.settle();
		FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
		nav = fragmentMap.getMapTurnByTurnNavigationManager();
		// The Start button takes taps once the sheet has been up for a moment.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		View sheet = fragmentMap.getMapRouteOverviewManager().getBottomSheetRouteOverviewManager().getViewSheet();
		RoutingJobsTest.click(sheet.findViewById(R.id.iv_route_overview_start_navigation));
		// The speech engine reports itself ready, as a device's does.
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	@Test
	public void navigationFollowsTheDriveSpeaksTheTurnsReroutesAndEndsFromItsNotification() throws Exception {
		assertTrue(ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapTBTNavigationOverviewActivity);
		assertTrue(nav.isStartGPSNavigation());

		// On Road A: the turn onto Road B is the current one, and its distance counts down.
		drive(RoutingJobsTest.START);
		assertEquals(1, nav.getUserSegmentIndex());
		assertEquals("head north", spoken().get(0));
		drive(RouteResponses.offset(RoutingJobsTest.START, 50, 0));
		View page = nav.getViewPagerNavigationTurnSlider().findViewWithTag(1);
		assertEquals("Turn right", RoutingJobsTest.text(page, R.id.tv_map_navigation_turns_text));
		assertEquals("250 m", RoutingJobsTest.text(page, R.id.tv_nav_km));
		assertEquals("250 m - Turn right on Road B", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		drive(RouteResponses.offset(RoutingJobsTest.START, 280, 0));
		assertEquals("After 20 meters turn right", last(spoken()));

		// At the corner the slider moves on to Road B.
		drive(RouteResponses.offset(RoutingJobsTest.START, 299, 0));
		assertEquals(2, nav.getUserSegmentIndex());
		assertEquals(2, nav.getViewPagerNavigationTurnSlider().getCurrentItem());

		// 200 m off the road: a new route from here is asked for, and followed.
		double[] away = RouteResponses.offset(RoutingJobsTest.TURN, 200, 150);
		drive(away);
		net.settle();
		assertEquals(main.getString(R.string.recalculating_route), last(spoken()));
		List<String> reroutes = net.requested("&reroute=true");
		assertEquals(1, reroutes.size());
		assertTrue(reroutes.get(0).startsWith(away[0] + "%2C" + away[1] + "%3B" + RoutingJobsTest.DEST[0] + "%2C" + RoutingJobsTest.DEST[1] + "&"));
		FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
		assertEquals(away[0], fragmentMap.getMapRouteOverviewManager().getSelectedRoute().getListRouteDirections().get(1).getGeomPolyline().get(0).latitude, 1e-9);
		assertTrue(nav.isStartGPSNavigation());

		// The notification's Exit ends the navigation and goes.
		notification().actions[0].actionIntent.send();
		ShadowLooper.idleMainLooper();
		assertFalse(nav.isStartGPSNavigation());
		assertFalse(ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapTBTNavigationOverviewActivity);
		assertNull(notification());
	}

	private void drive(double[] latLng) {
		RoutingJobsTest.giveLocation(main, latLng, 8);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private List<String> spoken() {
		return shadowOf(tts).getSpokenTextList();
	}

	private static String last(List<String> list) {
		return list.get(list.size() - 1);
	}

	private Notification notification() {
		return shadowOf(main.getSystemService(NotificationManager.class)).getNotification(10);
	}
}
