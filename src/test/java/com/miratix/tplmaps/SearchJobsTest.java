/*
 * Robolectric tests drive the search screen, the results list sheet and the nearby tab through the
 * PlaceJobs helpers, while the TestServer rule answers or fails the app's HTTP requests and
 * records them so that server.sent can look them up. Each test seeds DatabaseHandler with recent
 * places or favorites, starts or opens a screen, triggers input, then calls server.settle so that
 * pending replies land before it checks views, stored phrases or the navigator's last user
 * activity. Canned answers are registered with server.answer before the action that sends the
 * request.
 */
package com.miratix.tplmaps;

import static com.miratix.tplmaps.PlaceJobs.clickRow;
import static com.miratix.tplmaps.PlaceJobs.shown;
import static com.miratix.tplmaps.PlaceJobs.texts;
import static com.miratix.tplmaps.PlaceJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lordario.databases.DatabaseHandler;
import lordario.dialogs.Work_dialog;
import lordario.structures.app.Place;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.structures.userActivities.UserMapSearchResultListActivity;

/** Search screen, results list sheet, nearby rails. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResourceNameShadow.class)
public class SearchJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	/**
	 * sent(text) returns a recorded request containing the text, or null when there is none, so
	 * assertNull proves a request was never made; sent() with no argument serves as the failure
	 * message listing every request.
	 */
	@Rule public TestServer server = new TestServer();

	/** Local results and shortcuts; typed text asks for suggestions, whose host fails here. */
	@Test
	public void searchScreenKeepsLocalResultsWhenSuggestionsFail() throws Exception {
		// The start point 31.52, 74.35 reappears in the request URL as location=31.52%3B74.35,
		// with the separating semicolon URL-encoded as %3B.
		ActivityMain main = PlaceJobs.startAt(server, 31.52, 74.35);
		DatabaseHandler db = DatabaseHandler.getInstance(main);
		db.insertOrUpdateRecentlySearchedPlaceByConstraints(PlaceJobs.cafe(), "2024-01-01 10:00:00");
		Place home = PlaceJobs.cafe();
		home.setId("102");
		home.setName("My Home");
		// The favorite is tagged with the home tag string, which is what the quick home shortcut
		// later finds.
		db.insertOrUpdateEnlistedFavorite(home, main.getString(R.string.tag_favorite_home), "2024-01-01 10:00:00");

		FragmentSearch search = PlaceJobs.openSearch(server);
		ViewGroup recents = search.getView().findViewById(R.id.rv_recent_search);
		assertTrue(texts(PlaceJobs.laidOut(recents)).contains("Cafe Blue"));
		search.getView().findViewById(R.id.ll_quick_office).performClick();
		// Only a recent place and a home favorite were saved, so the office shortcut has no place
		// to open and shows Work_dialog instead.
		assertTrue(ShadowDialog.getLatestDialog() instanceof Work_dialog);
		ShadowDialog.getLatestDialog().dismiss();

		PlaceJobs.type(search, "caf", server);
		// The suggestion request goes out even though no answer is registered for it, which makes
		// the lookup fail.
		assertNotNull(server.sent().toString(), server.sent("optimizedSearch?name=caf&location=31.52%3B74.35&version=3"));
		assertFalse(shown(search.getView().findViewById(R.id.cv_search_suggestion)));
		// Recents stay hidden while text is typed, even when no suggestions can be shown.
		assertFalse(shown(recents));
		// Clearing the text with the cross brings the recent list back.
		search.getView().findViewById(R.id.iv_cross).performClick();
		server.settle();
		assertTrue(shown(recents));

		search.getView().findViewById(R.id.ll_quick_home).performClick();
		server.settle();
		assertTrue(top() instanceof FragmentNavigation);
		// The navigation fragment receives the home favorite as a Parcelable under
		// key_navigation_to_object.
		assertEquals("My Home", ((Place) top().getArguments().getParcelable("key_navigation_to_object")).getName());
	}

	/** Rule: a late rating reply is shown only on the row that still shows its place. */
	@Test
	public void aReusedRowKeepsItsOwnCountsWhenTheFormerPlacesReplyArrives() throws Exception {
		ActivityMain main = PlaceJobs.startAt(server, 31.52, 74.35);
		DatabaseHandler db = DatabaseHandler.getInstance(main);
		Place tea = PlaceJobs.cafe();
		tea.setId("102");
		tea.setFKey("5002");
		tea.setName("Tea House");
		db.insertOrUpdateRecentlySearchedPlaceByConstraints(PlaceJobs.cafe(), "2024-01-01 10:00:00");
		db.insertOrUpdateRecentlySearchedPlaceByConstraints(tea, "2024-01-01 09:00:00");
		CountDownLatch scrolled = new CountDownLatch(1);
		// The handler returns null for any request not about fkey 5001. For the cafe, it blocks
		// until the row has been rebound, so the cafe's reply arrives late.
		server.answer((url, body) -> {
			if (!body.contains("fkeys=5001")) return null;
			scrolled.await(5, TimeUnit.SECONDS);
			return "{\"status\":\"1\",\"data\":[{\"fkey\":\"5001\",\"telephone\":\"\",\"rating\":4.5,\"all_reviews\":\"3\"}]}";
		});
		((FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG)).LL_searchbar.performClick();
		// Idling for a second lets the search fragment open and bind its recent rows.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		RecyclerView recents = (RecyclerView) PlaceJobs.laidOut(top().getView().findViewById(R.id.rv_recent_search));

		// Before the cafe's counts come, its row is reused for the tea house, as scrolling does.
		RecyclerView.ViewHolder row = recents.getChildViewHolder(RouteTestSupport.row(recents, "Cafe Blue"));
		// Binding the cafe's holder to the tea house's position reuses the row, as RecyclerView
		// recycling does.
		recents.getAdapter().onBindViewHolder(row, recents.getChildAdapterPosition(RouteTestSupport.row(recents, "Tea House")));
		// Releases the cafe's reply, which is blocked in the handler above.
		scrolled.countDown();
		server.settle();
		assertEquals("Tea House", texts(row.itemView.findViewById(R.id.tv_search_result_list_name)).get(0));
		// The cafe's 4.5 rating must not appear on the row that now shows the tea house.
		assertFalse(shown(row.itemView.findViewById(R.id.ll_result_rating)));
	}

	/** Suggestions merge the matching recent places with the server's places and categories. */
	@Test
	public void suggestionsMergeRecentPlacesAndACategoryRunsItsSearch() throws Exception {
		ActivityMain main = AppTestRule.startMain();
		DatabaseHandler.getInstance(main).insertOrUpdateRecentlySearchedPlaceByConstraints(PlaceJobs.cafe(), "2024-01-01 10:00:00");
		// Id 101 matches the stored recent cafe. Id 13 has the "y" flag and its "Gulberg" address
		// is replaced with null, making it the category row without an address.
		server.answer("optimizedSearch", "[" + PlaceJobs.result(101, "Cafe Blue", "Food", "31.5497", "74.3436", "n") + ","
				+ PlaceJobs.result(11, "Cafe Aroma", "Food", "31.52", "74.35", "n") + ","
				+ PlaceJobs.result(13, "Cafes", "", "0", "0", "y").replace("\"Gulberg\"", "null") + "]");
		FragmentSearch search = PlaceJobs.openSearch(server);
		PlaceJobs.type(search, "caf", server);

		ListView suggestions = search.getView().findViewById(R.id.inc_home_office_fav_locations);
		assertTrue(shown(suggestions));
		// Only three rows are shown: Cafe Blue is both a recent place and a server result but
		// appears once, ahead of the server-only results.
		assertEquals(Arrays.asList("Cafe Blue", "Cafe Aroma", "Cafes"), names(suggestions));
		// The category has no address; its row still shows its name.
		assertEquals("Cafes", texts(PlaceJobs.laidOut(suggestions).getChildAt(2).findViewById(R.id.tv_suggestion_item_name)).get(0));

		// Position 2 is the "Cafes" category row.
		suggestions.performItemClick(null, 2, 2);
		server.settle();
		Place phrase = DatabaseHandler.getInstance(main).getRecentSearchPhrases(5).get(0);
		assertEquals("Cafes", phrase.getName());
		assertEquals("y", phrase.getIscs());
		assertEquals(12, (int) phrase.getSubCategoryId());
		// The category then runs its own search by name.
		assertNotNull(server.sent("optimizedSearch?name=Cafes&"));
	}

	/** Rule: a submitted phrase is stored once, newest first; coordinates are shown, not stored. */
	@Test
	public void submittedPhrasesAreStoredOnceNewestFirst() throws Exception {
		ActivityMain main = AppTestRule.startMain();
		PlaceJobs.openSearch(server);
		main.searchQueryTextSubmitTasks("cafe");
		main.searchQueryTextSubmitTasks("park");
		// Sleeps to the next whole second, so the second "cafe" gets a later timestamp than
		// "park": at 12.300 s it sleeps 700 ms. The single "cafe" entry then sorts first.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		main.searchQueryTextSubmitTasks("cafe");
		// Coordinates from a device that writes decimals with a comma.
		Locale before = Locale.getDefault();
		// Under GERMANY, default formatting writes decimals with a comma, yet the pin name below
		// must keep points and six decimals: "31.520400, 74.358700".
		Locale.setDefault(Locale.GERMANY);
		try {
			main.searchQueryTextSubmitTasks("31.5204, 74.3587");
		} finally {
			// Restored in finally so that a failed submit leaves no changed locale for later
			// tests.
			Locale.setDefault(before);
		}
		server.settle();
		List<String> phrases = new ArrayList<>();
		for (Place p : DatabaseHandler.getInstance(main).getRecentSearchPhrases(0)) phrases.add(p.getName());
		// The coordinates are absent here: they open a pin and are not stored as a phrase.
		assertEquals(Arrays.asList("cafe", "park"), phrases);
		assertNotNull(server.sent("optimizedSearch?name=park&"));
		Place pin = ((UserMapSearchResultDetailActivity) ActivityMain.getUserActivityNavigator().getLastUserActivity()).getPlace();
		assertEquals("31.520400, 74.358700", pin.getName());
	}

	/** The what3words box looks the words up and shows them as a pin at the answered point. */
	@Test
	public void what3wordsAreLookedUpAndShownAsAPin() {
		ActivityMain main = AppTestRule.startMain();
		// Of the two suggestions, the pin takes the second one's latitude, 31.5204, not the first
		// one's 51.5.
		server.answer("api.what3words.com/v2/autosuggest", "{\"status\":{\"status\":\"200\"},\"suggestions\":["
				+ "{\"country\":\"gb\",\"geometry\":{\"lat\":51.5,\"lng\":-0.1}},{\"country\":\"pk\",\"geometry\":{\"lat\":31.5204,\"lng\":74.3587}}]}");
		PlaceJobs.openSearch(server);
		// Three dot-separated words go to the what3words autosuggest lookup instead of the place
		// search.
		main.searchQueryTextSubmitTasks("index.home.raft");
		server.settle();
		assertNotNull(server.sent("autosuggest?addr=index.home.raft&"));
		Place pin = ((UserMapSearchResultDetailActivity) ActivityMain.getUserActivityNavigator().getLastUserActivity()).getPlace();
		assertEquals("index.home.raft", pin.getName());
		assertEquals(31.5204, pin.getY(), 1e-6);
		// A what3words lookup stores no search phrase.
		assertTrue(DatabaseHandler.getInstance(main).getRecentSearchPhrases(0).isEmpty());
	}

	/** A result list shows a sheet with a page of cards per category; a card opens the place. */
	@Test
	public void resultsListSheetShowsCardsAndOpensThePlace() {
		ActivityMain main = AppTestRule.startMain();
		server.answer("optimizedSearch", PlaceJobs.TWO_CAFES);
		main.searchQueryTextSubmitTasks("cafe");
		server.settle();

		assertTrue(ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapSearchResultListActivity);
		assertEquals("Results found for 'cafe'", texts(main.findViewById(R.id.tv_sliding_panel_search_list_results_count)).get(0));
		// One tab for all results plus one per category, each followed by its count in
		// parentheses.
		assertEquals(Arrays.asList("All (2)", "Food (1)", "Drinks (1)"), texts(main.findViewById(R.id.tablayout)));
		ViewGroup cards = main.findViewById(R.id.rv_sliding_panel_search_list);
		clickRow(cards, "Tea House");
		server.settle();

		UserMapSearchResultDetailActivity detail = (UserMapSearchResultDetailActivity) ActivityMain.getUserActivityNavigator().getLastUserActivity();
		assertEquals("Tea House", detail.getPlace().getName());
		// Opening a card requests the place's details by its fkey with type=poi.
		assertNotNull(server.sent("getDetails_v0.9?fkey=5012&type=poi"));
	}

	/** The nearby tab asks for each rail in turn around the current location and fills it. */
	@Test
	public void nearbyRailsAreFilledOneAfterAnother() {
		ActivityMain main = PlaceJobs.startAt(server, 31.52, 74.35);
		// Every getPOIReviews request gets the same two places, so each rail is expected to hold 2
		// items.
		server.answer("getPOIReviews", "{\"status\":\"1\",\"data\":[" + nearby("Lake Park") + "," + nearby("Rose Garden") + "]}");
		main.findViewById(R.id.mi_bottom_bar_nearby).performClick();
		// One settle per rail, since each rail is asked only after the previous reply.
		for (int i = 0; i < 4; i++) server.settle();

		for (String subcategory : new String[]{"real", "food", "office", "shopping"}) {
			// Each of the four subcategories is asked within radius 10 around the start point.
			assertNotNull(subcategory, server.sent("subcategory=" + subcategory + "&radius=10&point=31.52%3B74.35"));
		}
		FragmentNearby nearby = (FragmentNearby) top();
		for (RecyclerView rail : new RecyclerView[]{nearby.rv_popular, nearby.rv_nearby, nearby.rv_nearby_places, nearby.rv_shopping}) {
			assertEquals(2, rail.getAdapter().getItemCount());
		}
		// Lake Park has fkey 6001 from nearby(), which the details request below carries.
		clickRow(nearby.rv_shopping, "Lake Park");
		server.settle();
		assertNotNull(server.sent("getDetails_v0.9?fkey=6001&type=poi"));
	}

	/** Rule: an answer that is not a success stops the rails that come after it. */
	@Test
	public void nearbyStopsAtAFailedRail() {
		ActivityMain main = AppTestRule.startMain();
		// A status of "0" is not a success.
		server.answer("getPOIReviews", "{\"status\":\"0\"}");
		main.findViewById(R.id.mi_bottom_bar_nearby).performClick();
		// Extra settles give later rails a chance to be requested, so the missing food request
		// below shows that the chain really stopped.
		for (int i = 0; i < 3; i++) server.settle();
		assertNotNull(server.sent("subcategory=real"));
		assertNull(server.sent("subcategory=food"));
		// The first rail never received an adapter from the failed answer.
		assertNull(((FragmentNearby) top()).rv_popular.getAdapter());
		// The progress dialog is closed even though the chain stopped.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Builds one nearby-place JSON object. Names starting with "L" get fkey 6001 and others 6002,
	 * so "Lake Park" is 6001 and "Rose Garden" is 6002.
	 */
	private static String nearby(String name) {
		return "{\"locname\":\"" + name + "\",\"subcategory\":\"Park\",\"rating\":\"4\",\"all_reviews\":\"7\",\"weekdays_closetime\":\"22:00\","
				+ "\"lat\":\"31.51\",\"lng\":\"74.34\",\"fkey\":\"" + (name.startsWith("L") ? 6001 : 6002) + "\"}";
	}

	/**
	 * Reads the "name" column from every cursor row in the adapter, not only the rows laid out on
	 * screen.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Cursor row = (Cursor) list.getAdapter().getItem(i);
			names.add(row.getString(row.getColumnIndexOrThrow("name")));
		}
		return names;
	}
}
