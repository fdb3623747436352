/*
 * Exercises DatabaseHandler's storage areas against Robolectric's SQLite: favourites, recent
 * searches, recorded routes, notifications, profile sync times, categories, contributions, offline
 * maps, pending images, live location and timeline. Each test begins with a fresh handler
 * singleton and a deleted encrypted database (restartHandler), with an Android ID set first, so
 * guest rows are keyed by that ID. signIn switches the current user through AppPreferences, which
 * hides the guest's rows. The final test rebuilds a version-20 plain database from today's schema
 * and checks that the handler copies it into the encrypted file, upgrades it and keeps its rows.
 */
package lordario.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.miratix.tplmaps.AppTestRule;
import com.telvino.LngLat;

import lordario.preferences.AppPreferences;
import lordario.structures.app.AdNotification;
import lordario.structures.app.LiveLocationSharingData;
import lordario.structures.app.Notification;
import lordario.structures.app.OfflineMap;
import lordario.structures.app.POICategory;
import lordario.structures.app.POISubcategory;
import lordario.structures.app.PendingImage;
import lordario.structures.app.Place;
import lordario.structures.app.RecordedRouteData;
import lordario.structures.app.RecordedRouteList;
import lordario.structures.app.Profile;
import lordario.structures.app.RecordedRouteWayPoints;
import lordario.structures.app.Review;
import lordario.structures.app.Timeline;

/** The local database areas the jobs store to and read from, through DatabaseHandler's public calls. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
	@Rule public AppTestRule app = new AppTestRule();

	/**
	 * Robolectric's application, used for settings, preferences and database paths.
	 */
	private Application ctx;
	/**
	 * Reassigned whenever the singleton is replaced, because a stale handler would point at a
	 * closed database.
	 */
	private DatabaseHandler h;

	@Before
	public void setUp() {
		// The order below matters: the ID must be set before the handler is rebuilt, and
		// getInstance must come after the restart so the new instance reads that ID.
		ctx = RuntimeEnvironment.getApplication();
		// A device always has an Android ID; guests' rows are stored under it. The app made its
		// handler at start, before the ID was set here, so it starts again with a new database.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		restartHandler();
		h = DatabaseHandler.getInstance(ctx);
	}

	/**
	 * Zero-pads day and hour in a fixed month. For example, at(3, 10) ends in "-03 10:00:00", so
	 * string order matches time order in every query that sorts by these stamps.
	 */
	private static String at(int day, int hour) {
		return String.format("2024-01-%02d %02d:00:00", day, hour);
	}

	/**
	 * Every place built here is already marked favourite. x and y are stored as given and read
	 * back through getX and getY.
	 */
	private static Place place(String id, String name, double x, double y) {
		Place p = new Place();
		p.setId(id);
		p.setName(name);
		p.setX(x);
		p.setY(y);
		p.setIsFavourite(true);
		return p;
	}

	private static List<String> names(List<Place> places) {
		List<String> names = new ArrayList<>();
		for (Place p : places) names.add(p.getName());
		return names;
	}

	/** Signs in as ActivitySignIn does: the session, then the user's profile. */
	private void signIn(String userId) {
		// The session fields after the user ID are fixed test values; only the user ID matters to
		// the database.
		AppPreferences.getInstance(ctx).saveLoginSession(userId, "Ali", "ali@example.com", "", true, "email", "token");
		Profile profile = new Profile();
		profile.setUserId(userId);
		profile.setName("Ali");
		// The profile row must exist for the signed-in user, or reads keyed by the session's user
		// would find none.
		h.updateOrInsertProfile(profile, at(1, 9));
	}

	@Test
	public void favouritesAreKeptPerUserWithPinsHomeAndWork() {
		Place cafe = place("101", "Cafe", 74.35, 31.52);
		// The pin is stored at hour 11 and the cafe at hour 10, which fixes the newest-first order
		// checked below.
		h.insertFavoritePlaceByConstraints(cafe, at(1, 10));
		Place pin = place("-1", "Pin", 74.1234567, 31.4567891);
		pin.setFavoriteTypeTag("fav_pins");
		h.insertFavoritePlaceByConstraints(pin, at(1, 11));

		// Newest first; a pin keeps its coordinates cut to six decimals.
		List<Place> favourites = h.getFavoritePlacesForUser(0, true);
		assertEquals(List.of("Pin", "Cafe"), names(favourites));
		// The coordinate is cut, not rounded: 74.1234567 becomes 74.123456, where rounding would
		// give 74.123457.
		assertEquals(74.123456, favourites.get(0).getX(), 1e-9);
		assertTrue(h.isFavoritePlaceForUser(cafe));
		assertTrue(h.isFavoritePlaceForUser(pin));
		// Place 102 was never stored, so membership is decided per place ID.
		assertFalse(h.isFavoritePlaceForUser(place("102", "Other", 74.0, 31.0)));

		// Renaming a pin moves it into the set the favourites sync uploads.
		pin.setName("Gate");
		// The rename is stamped at 12:00, so a query for changes after 10:30 returns it, while the
		// cafe, stored at 10:00, stays out.
		h.updateFavouriteLabel(pin, at(1, 12));
		assertEquals(List.of("Gate"), names(h.getUpdatedFavoritePlaces("2024-01-01 10:30:00", true)));

		// Home is one place per user: a second one replaces the first and stays out of the list.
		h.insertOrUpdateEnlistedFavorite(place("201", "Home A", 74.3, 31.5), "home", at(1, 13));
		// Both places are stored under the "home" tag for the same user, and only the newer one
		// survives.
		h.insertOrUpdateEnlistedFavorite(place("202", "Home B", 74.4, 31.6), "home", at(1, 14));
		assertEquals("Home B", h.getEnlistedFavoritePlaceForTag("home").getName());
		// An unused tag gives null, not an empty place.
		assertNull(h.getEnlistedFavoritePlaceForTag("office"));
		// The count is still two (pin and cafe), which shows that enlisted places are kept out of
		// the favourites list.
		assertEquals(2, h.getFavoritePlacesForUser(0, true).size());

		h.deleteFavoritePlace(pin);
		assertEquals(List.of("Cafe"), names(h.getFavoritePlacesForUser(0, true)));

		// A signed-in user sees none of the guest's favourites.
		signIn("77");
		assertTrue(h.getFavoritePlacesForUser(0, true).isEmpty());
		assertFalse(h.isFavoritePlaceForUser(cafe));
		assertNull(h.getEnlistedFavoritePlaceForTag("home"));
	}

	@Test
	public void recentSearchesAreNewestFirstAndCleared() {
		h.insertOrUpdateRecentlySearchedPhrase("coffee", "31.4,74.1<>31.6,74.5", at(1, 10), "n", "12");
		h.insertOrUpdateRecentlySearchedPhrase("pharmacy", "", at(1, 11), "n", null);
		// The same phrase again is moved to the top, not stored twice.
		h.insertOrUpdateRecentlySearchedPhrase("coffee", "", at(1, 12), "y", "12");
		List<Place> phrases = h.getRecentSearchPhrases(0);
		assertEquals(List.of("coffee", "pharmacy"), names(phrases));
		// The phrase stored with a null subcategory reads back as -1, not null.
		assertEquals("y 12 -1", phrases.get(0).getIscs() + " " + phrases.get(0).getSubCategoryId() + " " + phrases.get(1).getSubCategoryId());

		Place liberty = place("301", "Liberty Market", 74.34, 31.51);
		h.insertOrUpdateRecentlySearchedPlaceByConstraints(liberty, at(1, 10));
		h.insertOrUpdateRecentlySearchedPlaceByConstraints(place("302", "Packages Mall", 74.35, 31.47), at(1, 11));
		// Storing the same place again moves it to the top and keeps one row, so the count below
		// is two after three inserts.
		h.insertOrUpdateRecentlySearchedPlaceByConstraints(liberty, at(1, 12));
		assertEquals(List.of("Liberty Market", "Packages Mall"), names(h.getRecentSearches(0)));
		// Suggestions match the typed prefix against stored names, so only one of the two places
		// is returned.
		assertEquals(List.of("Liberty Market"), names(h.getRecentSearchesAsSuggestions("Lib", 0)));
		assertEquals(2, h.getRecentlySearchedPlacesCount());
		h.insertOrUpdateRecentDestinationByConstraints(place("303", "Airport", 74.4, 31.52), at(1, 13));

		// Clearing the history empties searches and phrases; destinations stay.
		h.deleteRecentlySearchedHistory();
		assertTrue(h.getRecentSearchPhrases(0).isEmpty());
		assertTrue(h.getRecentSearches(0).isEmpty());
		assertEquals(0, h.getRecentlySearchedPlacesCount());
		assertEquals(List.of("Airport"), names(h.getRecentDestinations(0)));
	}

	@Test
	public void recordedRouteKeepsItsPointsWaypointsAndNames() {
		// r1 is stored as recording (1) on day 1 and r2 as finished (0) on day 2.
		h.insertRecordRouteListConstraints(new RecordedRouteList("r1.gpx", at(1, 10), 1));
		h.insertRecordRouteListConstraints(new RecordedRouteList("r2.gpx", at(2, 10), 0));
		// Point i has latitude "31.5" + i and longitude "74.3" + i, so the third point (i = 2) is
		// 31.52 and 74.32.
		for (int i = 0; i < 3; i++) h.insertRecordRouteDataConstraints(new RecordedRouteData("31.5" + i, "74.3" + i, "r1.gpx"));
		RecordedRouteWayPoints stop = new RecordedRouteWayPoints();
		stop.setRouteName("Fuel");
		stop.setRouteDesc("Shell");
		stop.setRouteLat("31.51");
		stop.setRouteLng("74.31");
		h.insertRecordRouteDataWayPoints(stop, "r1.gpx");

		List<RecordedRouteList> routes = h.getRecorderRouteList();
		// Routes come back newest first, so r2 precedes r1.
		assertEquals("r2.gpx r1.gpx 1", routes.get(0).getRouteName() + " " + routes.get(1).getRouteName() + " " + routes.get(1).getIsRecording());
		List<RecordedRouteData> points = h.getRecorderRouteData("r1.gpx");
		// Points are read back in insertion order, so index 2 holds the third point inserted.
		assertEquals("3 31.52 74.32", points.size() + " " + points.get(2).getRouteLat() + " " + points.get(2).getRouteLng());
		RecordedRouteWayPoints read = h.getRecorderRouteWayPoints("r1.gpx").get(0);
		assertEquals("Fuel Shell 31.51 74.31", read.getRouteName() + " " + read.getRouteDesc() + " " + read.getRouteLat() + " " + read.getRouteLng());

		// Ending the recording names the route after its ends; the user can rename it.
		h.updateRecorderRouteStatus(0, "r1.gpx");
		h.updateRecordedRouteFromLocationName("Gulberg", "r1.gpx");
		h.updateRecordedRouteToLocationName("DHA", "r1.gpx");
		// The rename reports success as a boolean.
		assertTrue(h.updateRecordedRouteDisplayName("Morning ride", "r1.gpx"));
		RecordedRouteList row = h.getRecorderRouteListRow("r1.gpx");
		assertEquals("0 Gulberg DHA Morning ride", row.getIsRecording() + " " + row.getFromAddress() + " " + row.getToAddress() + " " + row.getDisplayName());

		// The points are deleted before the list row. After both, r2 alone remains.
		h.deleteRecordedRouteData("r1.gpx");
		h.deleteRecordedRouteList("r1.gpx");
		assertTrue(h.getRecorderRouteData("r1.gpx").isEmpty());
		assertEquals(1, h.getRecorderRouteList().size());
	}

	private static Notification notification(String id, String user, String created) {
		Notification n = new Notification();
		n.setNotificationId(id);
		n.setUserId(user);
		n.setTitle("Title " + id);
		n.setType(1);
		n.setDateTimeCreated(created);
		n.setDateTimeModified(created);
		return n;
	}

	@Test
	public void notificationsAreCountedMarkedReadAndRemoved() {
		h.insertNotification(notification("11", "u1", at(1, 10)));
		h.insertNotification(notification("12", "u1", at(2, 10)));
		h.insertNotification(notification("13", "u2", at(3, 10)));
		// Only u1's rows come back, newest first; -1 is passed for every listing in this test.
		List<Notification> list = h.getAllNotifications(ctx, -1, "u1");
		assertEquals("12 11", list.get(0).getNotificationId() + " " + list.get(1).getNotificationId());
		// Only unread rows are counted, so the count drops as rows are marked read or removed.
		assertEquals(2, h.getNotificationsCountByUserId(0, "u1"));

		assertTrue(h.updateNotificationReadStatus("11", at(1, 10), true));
		assertEquals(1, h.getNotificationsCountByUserId(0, "u1"));
		// After the update the older notification, at index 1, reads back with is-read "1".
		assertEquals("1", h.getAllNotifications(ctx, -1, "u1").get(1).isRead());
		h.removeNotification("12");
		assertEquals(0, h.getNotificationsCountByUserId(0, "u1"));

		// A delivered ad counts as unread and is listed until it is opened and dismissed.
		AdNotification ad = new AdNotification();
		ad.setAdId("ad-1");
		ad.setTitle("Offer");
		ad.setRadiusOffset("500");
		// Ad states are compared as the app's own resource strings, so they are read from
		// resources here.
		ad.setStatus(ctx.getString(com.miratix.tplmaps.R.string.status_delivered));
		ad.setStatusDeleted(ctx.getString(com.miratix.tplmaps.R.string.status_none));
		ad.setDateTimeDelivered(at(4, 10));
		h.insertOrUpdateAdNotification(ad);
		// The ad is not tied to u1 yet is counted for u1, so delivered ads appear in every user's
		// count.
		assertEquals(1, h.getNotificationsCountByUserId(0, "u1"));
		// The ad appears as the second entry of the list.
		assertEquals("Offer", h.getAllNotifications(ctx, -1, "u1").get(1).getTitle());
		// Marking the ad opened removes it from the unread count but keeps it listed until it is
		// dismissed.
		h.updateAdNotificationStatus("ad-1", ctx.getString(com.miratix.tplmaps.R.string.status_opened), at(5, 10));
		assertEquals(0, h.getNotificationsCountByUserId(0, "u1"));
		h.updateAdNotificationDeletedStatus("ad-1", ctx.getString(com.miratix.tplmaps.R.string.status_dismissed), at(5, 10));
		assertEquals(1, h.getAllNotifications(ctx, -1, "u1").size());
	}

	@Test
	public void profileAndSyncCursorsFollowTheSignedInUser() {
		// A guest device has the demo profile, which keeps the guest's sync times.
		assertEquals("Demo", h.getProfile("device-7", null).getName());
		// This time belongs to the guest's profile; the next lines check that the signed-in user
		// keeps a separate one.
		h.updateSyncFavoritesTimestampForUser(at(1, 10));
		signIn("77");
		Profile ali = h.getProfile("77", null);
		ali.setName("Ali Khan");
		h.updateOrInsertProfile(ali, at(2, 10));
		h.updateSyncReviewTimestampForUser(at(3, 10));
		h.updateProfilePhoneNumber("03001234567");
		h.updateIsEmailVerified("1");
		ali = h.getProfile("77", null);
		assertEquals("Ali Khan 03001234567 " + at(3, 10), ali.getName() + " " + ali.getPhone() + " " + h.getSyncReviewsTimestampForUser());
		// The signed-in user's favourites time is not the guest's day-1 value.
		assertFalse(at(1, 10).equals(h.getSyncFavoritesTimestampForUser()));
		assertTrue(h.isEmailVerified());
		AppPreferences.getInstance(ctx).logoutUser();
		// Logging out returns reads to the guest profile, whose day-1 time was kept.
		assertEquals(at(1, 10), h.getSyncFavoritesTimestampForUser());
	}

	@Test
	public void categoriesSyncAndPlacesTakeTheirParentCategory() {
		// A fresh database starts with no categories.
		assertTrue(h.isCategoriesTableEmpty());
		ArrayList<POICategory> categories = new ArrayList<>(List.of(new POICategory().setId(26).setName("Food"), new POICategory().setId(27).setName("Health")));
		ArrayList<POISubcategory> subcategories = new ArrayList<>(List.of(subcategory(197, "Cafe", 26), subcategory(198, "Clinic", 27)));
		// The lists are, in order: categories and subcategories to store, then categories and
		// subcategories to remove, as the later call shows. Empty removal lists only add.
		h.syncCategoriesFromServer(categories, subcategories, new ArrayList<>(), new ArrayList<>());
		assertFalse(h.isCategoriesTableEmpty());
		// Subcategory 198 points to category 27, returned as a string.
		assertEquals("27", h.getCategoryIdForSubcatId("198"));
		assertEquals("Health", h.getCatNameForCategoryId("27"));

		// A later sync renames one category and removes the other with its subcategory.
		h.syncCategoriesFromServer(new ArrayList<>(List.of(new POICategory().setId(26).setName("Food & Drink"))), new ArrayList<>(),
				new ArrayList<>(List.of(categories.get(1))), new ArrayList<>(List.of(subcategories.get(1))));
		assertEquals(1, h.getAllPOICategories().size());
		// With its subcategory removed the lookup gives an empty string, not null.
		assertEquals("", h.getCategoryIdForSubcatId("198"));
		assertEquals("Food & Drink", h.getCategoryForId(26).getName());

		// A cached place is filed under the parent of its subcategory.
		Place cafe = place("101", "Cafe", 74.35, 31.52);
		cafe.setSubCategoryId(197);
		// The same place ID is stored twice; the second call updates the name in place.
		h.insertOrUpdatePlace(cafe, at(1, 10));
		cafe.setName("Cafe Aylanto");
		h.insertOrUpdatePlace(cafe, at(2, 10));
		Place read = h.getPlace("101");
		// The place's category name is found through subcategory 197's parent, 26, which carries
		// the name from the later sync.
		assertEquals("Cafe Aylanto Food & Drink 31.52", read.getName() + " " + read.getCategoryName() + " " + read.getY());
		// An unknown ID gives null.
		assertNull(h.getPlace("102"));
	}

	private static POISubcategory subcategory(int id, String name, int categoryId) {
		POISubcategory s = new POISubcategory();
		s.setSubcatId(id);
		s.setSubcatName(name);
		s.setCatId(categoryId);
		return s;
	}

	@Test
	public void contributionsCheckInsAndReviewsAreListedForTheUser() {
		signIn("77");
		Place cafe = place("101", "Cafe", 74.35, 31.52);
		h.insertOrUpdatePlace(cafe, at(1, 10));
		// A new check-in returns false; storing the same check-in ID again returns true and moves
		// its modified time to day 3.
		assertFalse(h.insertOrUpdateCheckIn(cafe, "c1", at(1, 10)));
		assertTrue(h.insertOrUpdateCheckIn(cafe, "c1", at(3, 10)));
		List<Place> checkedIn = h.getCheckedInPlacesForUser(null);
		assertEquals("Cafe 2024-01-03 10:00:00", checkedIn.get(0).getName() + " " + checkedIn.get(0).getDateModified());

		Review review = new Review();
		review.setReviewId(5);
		review.setPlaceId("101");
		review.setText("Good");
		review.setDateTimeCreated(at(1, 10));
		review.setDateTimeModified(at(1, 10));
		// The stored review's ID is returned.
		assertEquals(5, h.insertOrUpdateUserReview(review));
		review.setText("Great");
		h.insertOrUpdateUserReview(review);
		assertEquals("Great", h.getReviewForUser("101").getText());
		// The user's review ID comes back as a string, and as null once the review is removed.
		assertEquals("5", h.getReviewIDForUser());
		assertEquals(List.of("Cafe"), names(h.getReviewedPlacesForUser(0, null)));
		assertTrue(h.removeUserReview(5));
		assertNull(h.getReviewIDForUser());

		Place shop = place("401", "New Shop", 74.2, 31.4);
		shop.setContributedPOIStatus("Pending");
		h.insertOrUpdateContributedPlace(shop, at(1, 10));
		shop.setContributedPOIStatus("Approved");
		// The second call updates the contribution in place, so one row remains, with the later
		// status.
		h.insertOrUpdateContributedPlace(shop, at(2, 10));
		List<Place> contributed = h.getPOIContributions(null);
		assertEquals("New Shop Approved", contributed.get(0).getName() + " " + contributed.get(0).getContributedPOIStatus());
		assertEquals(1, contributed.size());
		h.deleteContributedPlace(shop);
		assertTrue(h.getPOIContributions(null).isEmpty());
	}

	/**
	 * The ID is also the day digit of the modified time, so only IDs 1 to 9 give a well-formed
	 * stamp. -1 marks a map with no download.
	 */
	private static OfflineMap map(int id, String area, String language, int version) {
		OfflineMap m = new OfflineMap();
		m.setId(id);
		m.setAreaName(area);
		m.setLanguageType(language);
		m.setVersion(version);
		m.setDownloadId(-1);
		m.setMapCenter(new LngLat(74.3, 31.5));
		m.setDateTimeModified("2024-01-0" + id + " 10:00:00");
		return m;
	}

	@Test
	public void offlineMapsKeepTheirDownloadStateAcrossServerRefreshes() {
		h.insertOrUpdateOfflineMaps(new ArrayList<>(List.of(map(1, "Lahore", "en", 1), map(2, "Karachi", "en", 1), map(3, "Lahore", "ur", 1))));
		// Only two of the three stored maps are listed, with Karachi first.
		assertEquals("Karachi", h.getOfflineMaps(ctx, 0).get(0).getAreaName());
		assertEquals(2, h.getOfflineMaps(ctx, 0).size());
		assertFalse(h.isMapDownloaded(ctx));

		OfflineMap lahore = map(1, "Lahore", "en", 2);
		// Status 2 marks map 1 as in progress, and this applies to its language alone, as the next
		// checks show.
		h.updateMapStatus(1, 2, "");
		h.updateMapDownloadId(1, 99);
		assertTrue(h.isMapInProgress("en"));
		assertFalse(h.isMapInProgress("ur"));
		// A server refresh with version 2 keeps the download ID and in-progress state while the
		// version is updated.
		h.insertOrUpdateOfflineMaps(new ArrayList<>(List.of(lahore)));
		assertEquals(99, h.getMapDownloadId(lahore));
		assertEquals(2, h.getMapInProgressByLanguage(ctx).getVersion());

		// Status 1 marks the map downloaded; clearing every status sets it to 0.
		h.updateMapStatus(1, 1, "");
		assertTrue(h.isMapDownloaded(ctx));
		assertEquals("Lahore", h.getDownloadedMap(ctx).getAreaName());
		h.clearAllMapsStatus(ctx);
		assertEquals(0, h.getMapStatus(lahore));
		assertFalse(h.isMapDownloaded(ctx));
	}

	@Test
	public void pendingImagesStayListedUntilSent() {
		PendingImage images = new PendingImage();
		images.setPendingId("img-1");
		images.setPlaceId("101");
		images.setPlaceName("Cafe");
		images.setPlaceEditType("add");
		images.setUserId("77");
		images.setUserAccessToken("token");
		images.setImageURI("[\"a.jpg\",\"b.jpg\"]");
		images.setTotalImages(2);
		// A new pending set starts with none of its two images uploaded.
		h.insertPendingImageData(images);
		assertEquals(1, h.getAllPendingImages().size());

		// Count and URI list are updated separately: one image sent, one left.
		h.updatePendingImagesUploadCount("img-1", 1);
		h.updatePendingImagesUri("img-1", "[\"b.jpg\"]");
		PendingImage read = h.getPendingImageForUploadId("img-1");
		assertEquals("1 of 2 [\"b.jpg\"]", read.getUploadedImages() + " of " + read.getTotalImages() + " " + read.getImagesURI());
		// A done set is no longer listed.
		h.updatePendingImageStatusToDone("img-1");
		assertTrue(h.getAllPendingImages().isEmpty());
	}

	@Test
	public void liveLocationSharersAreStoredFollowedAndRemoved() {
		// The fourth argument is the follow flag read back below as "true".
		h.insertLiveLocationSharingConstraints(new LiveLocationSharingData("s1", "", "", "true", "", at(1, 10), "", "", 0));
		assertTrue(h.checkLiveLocationSharingData("s1"));
		assertFalse(h.checkLiveLocationSharingData("s2"));
		assertEquals("true", h.getLiveLocationSharingFollowData("s1"));

		// Each poll stores the sharer's name, position and expiry.
		ContentValues polled = new ContentValues();
		polled.put("name", "Sara");
		polled.put("is_expired", "false");
		polled.put("y", "31.5");
		polled.put("x", "74.3");
		h.updateLiveLocationSharingData("s1", polled);
		LiveLocationSharingData read = h.getLiveLocationSharingData().get(0);
		assertEquals("Sara 31.5 74.3", read.getSharerName() + " " + read.getLat() + " " + read.getLng());
		assertEquals("false", h.getLiveLocationSharingExpiredData("s1"));

		h.deleteLiveLocationSharerData("s1");
		assertTrue(h.getLiveLocationSharingData().isEmpty());
		// After deletion the follow flag reads as an empty string, not null.
		assertEquals("", h.getLiveLocationSharingFollowData("s1"));
	}

	@Test
	public void timelineKeepsASignedInUsersEntriesAndOneViewOfAPlaceADay() {
		// The returned row ID of the phrase is what a timeline entry refers to.
		long phrase = h.insertOrUpdateRecentlySearchedPhrase("coffee", "", at(1, 9), "n", null);
		h.insertOrUpdatePlace(place("101", "Cafe", 74.35, 31.52), at(1, 9));
		int search = Timeline.TimelineDataType.SEARCH_PHRASE.ordinal(), view = Timeline.TimelineDataType.POI_VIEW_ON_EXPAND.ordinal();
		// A guest's entry is not listed; only a signed-in user's timeline is kept.
		h.insertTimeline(new Timeline("device-7", String.valueOf(phrase), search, at(1, 9)));
		assertTrue(h.getTimeline().isEmpty());

		signIn("77");
		h.insertTimeline(new Timeline("77", String.valueOf(phrase), search, at(1, 9)));
		h.insertTimeline(new Timeline("77", "101", view, at(1, 10)));
		h.insertTimeline(new Timeline("77", "101", view, at(1, 11)));
		// Place 101 is viewed twice on day 1 and once on day 2. Newest first, the result is day
		// 2's view, then one view for day 1, then the phrase.
		h.insertTimeline(new Timeline("77", "101", view, at(2, 11)));
		List<Place> items = h.getPlacesListForTimelineItems();
		assertEquals(List.of("Cafe", "Cafe", "coffee"), names(items));
		// The view kept for day 1 is the 11:00 one, the later of the two.
		assertEquals(at(1, 11), items.get(1).getTimeline().getDateTimeCreated());
	}

	/** Columns that DatabaseVersionChanges adds after version 20, by table. */
	private static final String[][] ADDED_AFTER_20 = {
			{"TABLE_NOTIFICATIONS", "user_name", "notification_type"},
			{"TABLE_USER_REVIEWS_DETAILS", "user_review_likes_up", "user_review_likes_down", "user_review_rating_cat1", "user_review_rating_cat2", "user_review_rating_cat3"},
			{"TABLE_PLACES_POI", "photo_count"}, {"TABLE_PLACES_POI_CONTRIBUTED", "photo_count"},
			{"TABLE_RECENT_SEARCH_PHRASES", "recent_search_bounds"}};

	/**
	 * The handler's current schema is read, then stripped of the columns that upgrades after
	 * version 20 add, and written into a plain file. The handler must then turn that file into an
	 * upgraded encrypted database with the same rows.
	 */
	@Test
	public void plainVersion20DatabaseIsEncryptedAndUpgradedKeepingItsRows() {
		// The schema the handler creates now, less the columns the upgrade steps after 20 add, is
		// the schema an app of version 20 had; it kept it in the plain database file.
		List<String> schema = new ArrayList<>();
		// Only the app's TABLE_ tables are read; SQLite's own tables are left out.
		try (Cursor c = h.getReadableDatabase("").rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'table' AND name LIKE 'TABLE_%'", null)) {
			while (c.moveToNext()) {
				String sql = c.getString(1);
				for (String[] table : ADDED_AFTER_20) {
					if (!table[0].equals(c.getString(0))) continue;
					// Each pattern drops a comma, the column name, a type in capitals and an
					// optional DEFAULT clause. For example, ", user_name TEXT" is removed from the
					// notifications table.
					for (int i = 1; i < table.length; i++) sql = sql.replaceAll(",\\s*" + table[i] + " [A-Z]+( DEFAULT '[^']*')?", "");
				}
				schema.add(sql);
			}
		}
		// Closing and deleting the encrypted file forces the next handler to start from the plain
		// file.
		restartHandler();

		// The plain file is opened without a password, as the old app kept it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("db_tpl_maps"), null);
		for (String sql : schema) old.execSQL(sql);
		old.execSQL("INSERT INTO TABLE_PROFILE (user_id, user_name) VALUES ('device-7', 'Demo')");
		old.execSQL("INSERT INTO TABLE_PLACES_POI (p_id, fkey, place_name, category_id, city_id, x, y) VALUES ('101', '5', 'Cafe', '7', '-1', '74.35', '31.52')");
		old.execSQL("INSERT INTO TABLE_FAVORITE_PLACES (p_id, user_id, tag, date_modified) VALUES ('101', 'device-7', '', '2019-05-01 10:00:00')");
		// The old "favorite_home" tag must be found later through the "home" tag.
		old.execSQL("INSERT INTO TABLE_FAVORITE_PLACES (p_id, user_id, tag, date_modified) VALUES ('101', 'device-7', 'favorite_home', '2019-05-01 10:00:00')");
		old.execSQL("INSERT INTO TABLE_NOTIFICATIONS (notification_id, user_id, title, type, is_read, date_created) VALUES ('11', 'u1', 'Old', '1', '0', '2019-05-01 10:00:00')");
		old.execSQL("INSERT INTO TABLE_RECENT_SEARCH_PHRASES (user_id, recent_search_phrase, date_modified) VALUES ('device-7', 'coffee', '2019-05-01 10:00:00')");
		// Version 20 makes the handler run every upgrade step after it.
		old.setVersion(20);
		old.close();
		// A new handler instance performs the copy and the upgrade when it is first used.
		h = DatabaseHandler.getInstance(ctx);

		// Opened through the handler: copied into the encrypted file, upgraded, the plain file gone.
		assertEquals(List.of("Cafe"), names(h.getFavoritePlacesForUser(0, true)));
		// Once copied, the plain file is deleted.
		assertFalse(ctx.getDatabasePath("db_tpl_maps").exists());
		assertEquals("Cafe", h.getEnlistedFavoritePlaceForTag("home").getName());
		assertEquals(List.of("coffee"), names(h.getRecentSearchPhrases(0)));
		Notification added = notification("12", "u1", at(2, 10));
		added.setUsername("Sara");
		h.insertNotification(added);
		List<Notification> list = h.getAllNotifications(ctx, -1, "u1");
		// The new row carries the added username column, and the old row keeps its title.
		assertEquals("Sara Old", list.get(0).getUsername() + " " + list.get(1).getTitle());
	}

	/**
	 * Closes the current singleton through its private field, clears the field and deletes the
	 * encrypted database file. The next getInstance then builds a handler on an empty database.
	 * The plain file is left alone.
	 */
	private void restartHandler() {
		try {
			java.lang.reflect.Field f = DatabaseHandler.class.getDeclaredField("mInstance");
			f.setAccessible(true);
			if (f.get(null) != null) ((DatabaseHandler) f.get(null)).close();
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ctx.deleteDatabase("db_app_encrypt");
	}
}
