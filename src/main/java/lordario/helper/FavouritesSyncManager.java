/*
 * Sends the signed-in user's changed favourites to the sync web service, merges the reply into the
 * local database, then refreshes the map markers and the open favourites list. syncFavouritePlaces
 * builds the request. It gathers places changed since the stored sync timestamp, adds the home and
 * office entries, and packs them into a JSON array string with the place being edited first. On a
 * reply status of 1, the new timestamp is stored first. The reply's data object is then applied in
 * order: returned fav_id values, added favourites, then removed ones. The localTimeStamp field is
 * shared by all these steps and is reloaded at the start of each sync.
 */
package lordario.helper;

import android.content.Context;

import com.android.volley.Request;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.FragmentUserPlaces;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.StringUtils;

/**
 * Sync helper class for favourites
 */
public class FavouritesSyncManager {
    
    private static final String TAG = "FavouritesSyncManager";
    // Singleton instance
    private static FavouritesSyncManager favouritesSyncManager = null;
    
    // Local variables
    private String localTimeStamp = "";
    /**
     * Context kept from the first getInstance call; it supplies string resources, preferences, the
     * user or device id and the network calls.
     */
    private final Context mContext;
    
    
    private FavouritesSyncManager(final Context context) {
        mContext = context;
        // Loads the stored sync timestamp so the field holds a value before the first sync, though
        // each sync reads it again.
        localTimeStamp = MyApplication.getInstance().getDatabaseHandler().getSyncFavoritesTimestampForUser();
    }
    
    /**
     * Creates and return a single object of the class
     */
    public static FavouritesSyncManager getInstance(final Context context) {
        // One instance is created on first use; the context passed on any later call is ignored,
        // so the first caller's context is the one kept.
        if (favouritesSyncManager != null) {
            return favouritesSyncManager;
        } else {
            favouritesSyncManager = new FavouritesSyncManager(context);
            return favouritesSyncManager;
        }
    }
    
    
    /**
     * JSON String Packing Generator
     */
    private String createFavJSONString(final Place placeObj, final ArrayList<Place> moreFavs) {
        // Builds the array text by hand: the place being edited comes first, then each entry of
        // moreFavs, separated by ", ". For example, edited place A and list [B, C] give [A, B, C];
        // no edited place and [B, C] give [B, C]; both null or empty give [].
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        if (placeObj != null) {
            stringBuilder.append(getPlaceJSONObject(placeObj).toString());
        }
        if (moreFavs != null && moreFavs.size() > 0) {
            
            for (int i = 0; i < moreFavs.size(); i++) {
                // Without an edited place the first list entry must not get a leading separator,
                // which would otherwise give "[, B, C]".
                if ((placeObj == null) && (i == 0)) {
                    stringBuilder.append(getPlaceJSONObject(moreFavs.get(i)).toString());
                } else {
                    stringBuilder.append(", ");
                    stringBuilder.append(getPlaceJSONObject(moreFavs.get(i)).toString());
                }
            }
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
    
    
    /**
     * Processor for Place Object containing favourites data
     * @param favObject - JSON data object
     * @param placeObject - passed place object
     * @return - constructed Place object
     */
    private Place getPlaceObjectFormJSONObject(final Place placeObject, final JSONObject favObject) {
        
        // Renames the passed place itself rather than building a new one, so the caller's object
        // carries the near-by name. If p_details or locname is absent, or p_details is not an
        // object, the place is returned unchanged.
        Place place = placeObject;
        try {
            // Places
            if (favObject.has("p_details")) {
                final JSONObject placeObj = favObject.getJSONObject("p_details");
                
                if (placeObj.has("locname")) {
                    
                    // The new name is the str_near resource text followed by ": " and the reply's
                    // location name.
                    final String nearAddress = mContext.getString(R.string.str_near)
                            + ": " + placeObj.getString("locname");
                    place.setName(nearAddress);
                    
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return place;
    }
    
    
    /**
     * JSONObject Favourite Data Packing Processor
     * @param pObj - passed Place Object
     * @return - Constructed JSONObject
     */
    private JSONObject getPlaceJSONObject(final Place pObj) {
        
        final JSONObject jsonObject = new JSONObject();
        
        try {
            
            //Able decimal format, down float value by value according to decimal points.
            final DecimalFormat decimalFormat = new DecimalFormat("#.000000");
            // RoundingMode.DOWN truncates at six decimals instead of rounding, so 31.5204979
            // becomes 31.520497; the "#" integer part drops a leading zero, so 0.25 becomes
            // .250000.
            decimalFormat.setRoundingMode(RoundingMode.DOWN);
            
            // A place with a server key (not null, empty or "-1") is identified by p_id alone and
            // its coordinates are sent empty; any other place is sent with its coordinates and an
            // empty p_id.
            if (pObj.getFKey() != null && !pObj.getFKey().equalsIgnoreCase("-1") && !pObj.getFKey().equalsIgnoreCase("")) {
                jsonObject.put("p_id", pObj.getFKey());
                jsonObject.put("lat", "");
                jsonObject.put("lng", "");
            } else {
                jsonObject.put("p_id", "");
                // Latitude is taken from Y and longitude from X.
                jsonObject.put("lat", decimalFormat.format(pObj.getY()));
                jsonObject.put("lng", decimalFormat.format(pObj.getX()));
            }
            
            jsonObject.put("tag", pObj.getFavoriteTypeTag());
            jsonObject.put("type", pObj.getType());
            jsonObject.put("label", pObj.getName());
            jsonObject.put("date_created", pObj.getDateCreated());
            jsonObject.put("date_modified", pObj.getDateModified());
            jsonObject.put("is_favourite", pObj.isFavourite());
            // The "-1" placeholder fav_id is sent as an empty string.
            if (!pObj.getFavouriteId().equalsIgnoreCase("-1")) {
                jsonObject.put("fav_id", pObj.getFavouriteId());
            } else {
                jsonObject.put("fav_id", "");
            }
            // The reply's fav_json_data echoes this serial beside each assigned fav_id, which is
            // how setFavouriteIdInFavouriteTable matches rows.
            jsonObject.put("serial", pObj.getFavouriteSerial());
            jsonObject.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
        } catch (JSONException e) {
            // A JSONException leaves the object holding only the keys put before it.
            e.printStackTrace();
        }
        return jsonObject;
    }
    
    /**
     * Place Object Constructor
     */
    private Place getPlaceObjectFormJSONObject(final JSONObject jsonObject) {
        final Place place = new Place();
        
        final DecimalFormat decimalFormat = new DecimalFormat("#.000000");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        
        try {
            
            // All nine top-level keys are required: a missing one throws here, is caught below,
            // and an empty Place is returned.
            final String id = jsonObject.getString("p_id");
            final String tag = jsonObject.getString("tag");
            final String favId = jsonObject.getString("fav_id");
            final String isFavourite = jsonObject.getString("is_favourite");
            final String label = jsonObject.getString("label");
            final String lat = jsonObject.getString("lat");
            final String lng = jsonObject.getString("lng");
            final String dateCreated = jsonObject.getString("date_created");
            final String dateModified = jsonObject.getString("date_modified");
            
            //Enter Id, only if not null or empty
            if (StringUtils.isValidString(id)) {
                place.setId(id);
            }
            
            // Places
            if (jsonObject.has("p_details")) {
                final JSONObject placeObj = jsonObject.getJSONObject("p_details");
                
                // The p_details id replaces any p_id set above, and locname is only a provisional
                // name that the label overwrites further down.
                place.setId(placeObj.getString("id"));
                place.setFKey(placeObj.getString("fkey"));
                place.setName(placeObj.getString("locname"));
                place.setType(placeObj.getString("type"));
                // subcategory_id arrives as a string; a non-numeric value throws
                // NumberFormatException, which is not caught in this method and reaches the
                // caller.
                place.setSubCategoryId(Integer.parseInt(placeObj.getString("subcategory_id")));
                place.setSubCategoryName(placeObj.getString("subcategory"));
                place.setSubArea(placeObj.getString("subarea"));
                place.setArea(placeObj.getString("area"));
                place.setCityName(placeObj.getString("city_name"));
                if (placeObj.has("rating")) {
                    
                    final String rating = placeObj.getString("rating");
                    // A JSON null rating reaches here as the text "null" and is stored as "0".
                    if (rating != null && !rating.equalsIgnoreCase("null")) {
                        place.setRatingValue(rating);
                    } else {
                        place.setRatingValue("0");
                    }
                }
                // Reviews Number from WS Response
                if (placeObj.has("all_reviews")) {
                    place.setReviewsCount(placeObj.getString("all_reviews"));
                }
                place.setProvince(placeObj.getString("province"));
                // X holds longitude and Y latitude, the same mapping getPlaceJSONObject uses when
                // sending.
                place.setX(Double.parseDouble(placeObj.getString("lng")));
                place.setY(Double.parseDouble(placeObj.getString("lat")));
                place.setCityID(placeObj.getString("city_id"));
                
            }
            
            // The tag is lowercased, so exact comparisons such as equals("home") in
            // syncFavouritePlaces match it.
            place.setFavoriteTypeTag(tag.toLowerCase());
            place.setFavouriteId(favId);
            
            // Get the User Entered Label/Title and enter it to the object
            place.setName(label);
            
            // is_place_favourite according to PARAM value to represent, if Place is favourite/reserved
            place.setIsFavourite(isFavourite.equalsIgnoreCase("true") ? true : false);
            
            // Dates are set only if valid
            if (StringUtils.isValidString(dateCreated)) {
                place.setDateCreated(dateCreated);
            }
            if (StringUtils.isValidString(dateModified)) {
                place.setDateModified(dateModified);
            }
            
        } catch (JSONException e) {
            // Parsing stops at the first JSONException, so the returned place holds only the
            // fields set before it.
            e.printStackTrace();
        }
        
        // Return Constructed Place Object
        return place;
    }
    
    /**
     * Saves the fav_id returned for each serial in the favourites table
     */
    private void setFavouriteIdInFavouriteTable(final JSONObject favJsonResponse) {
        
        try {
            // Favorites
            final JSONArray favouritesArray = favJsonResponse.getJSONArray("fav_json_data");
            
            if (favouritesArray.length() > 0) {
                
                // localTimeStamp already holds the server's new timestamp here, because onSuccess
                // stores it before calling this method.
                for (int i = 0; i < favouritesArray.length(); i++) {
                    // fav_id is read as an int, so a non-numeric value throws; rows handled before
                    // that element stay written.
                    JSONObject favObject = (JSONObject) favouritesArray.get(i);
                    
                    // gets the serial number from JSON
                    int serialNo = favObject.getInt("serial");
                    
                    // gets the fav_id from JSON
                    String favId = String.valueOf(favObject.getInt("fav_id"));
                    
                    // Update Fav_id value in Sqlite
                    MyApplication.getInstance().getDatabaseHandler().insertFavouriteId(serialNo, favId, localTimeStamp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sqlite Data Processor. Process Added FavouritePlace Id data from response and enters in DB
     * @param favJsonObj       - Favourite JSONObject
     * @param currentFavourite - Current passed Place object
     * @param isNear - On Tap Near by Address, Process Address to Database
     */
    private void addFavouriteInDb(final JSONObject favJsonObj, final Place currentFavourite, final boolean isNear) {
        
        try {
            // Favorites
            final JSONArray favouritesArray = favJsonObj.getJSONArray("favourites");
            if (favouritesArray.length() > 0) {
                
                for (int i = 0; i < favouritesArray.length(); i++) {
                    Place place;
                    // For a near-by tap every element renames and returns the same
                    // currentFavourite object, so what is stored is that object with the reply's
                    // location name. Otherwise a fresh place is built from each element.
                    if (!isNear) {
                        place = getPlaceObjectFormJSONObject((JSONObject) favouritesArray.get(i));
                    } else {
                        place = getPlaceObjectFormJSONObject(currentFavourite, (JSONObject) favouritesArray.get(i));
                    }
                    
                    // Home and office entries go to the enlisted-favourite store keyed by their
                    // tag; all other tags go through insertFavoritePlaceByConstraints. Both use
                    // the entry's modified date.
                    if (place.getFavoriteTypeTag().equalsIgnoreCase("home") ||
                            place.getFavoriteTypeTag().equalsIgnoreCase("office")) {
                        
                        MyApplication.getInstance().getDatabaseHandler().insertOrUpdateEnlistedFavorite(place, place.getFavoriteTypeTag(),
                                place.getDateModified());
                    } else {
                        MyApplication.getInstance().getDatabaseHandler().insertFavoritePlaceByConstraints(place, place
                                .getDateModified());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Function to fetch deleted Favourites data from response and delete it from DB
     * @param favJsonObj - Favourite JSONObject
     */
    private void deletesFavouritesFromDb(final JSONObject favJsonObj) {
        
        try {
            // Unfavorites (deleted favourites)
            JSONArray unFavouritesArray = favJsonObj.getJSONArray("unfavourites");
            if (unFavouritesArray.length() > 0) {
                
                for (int i = 0; i < unFavouritesArray.length(); i++) {
                    // Each removed entry is parsed like an added one and the resulting place is
                    // handed to deleteFavoritePlace; a missing unfavourites key throws before any
                    // deletion.
                    Place place = getPlaceObjectFormJSONObject((JSONObject) unFavouritesArray.get(i));
                    MyApplication.getInstance().getDatabaseHandler().deleteFavoritePlace(place);
                }
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reloads the favourite markers on the map
     */
    private void updateFavoriteMarkers() {
        FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
        if (fragmentMap != null) {
            // Markers are cleared before being rebuilt so favourites just deleted do not stay on
            // the map; nothing happens if the map fragment is not found.
            fragmentMap.clearUserFavouriteOnLogOut();
            fragmentMap.initFavouriteMarkerData();
        }
    }
    
    /**
     * For Updating Fav List if open
     */
    public void updateFavoiteList() {
        FragmentUserPlaces userPlacesFragment = (FragmentUserPlaces) ActivityMain.getFragmentForTag(FragmentUserPlaces.TAG);
        if (userPlacesFragment != null) {
            // The list is rebuilt only while the places screen shows favourites. It holds the
            // user's favourite places, followed by home and then office when each exists.
            if (userPlacesFragment.getAction().equalsIgnoreCase("action_favorite_places")) {
                ArrayList<Place> places = MyApplication.getInstance().getDatabaseHandler().getFavoritePlacesForUser(0, true);
                // Each enlisted lookup runs once for the null test and again to add the place, so
                // each tag is queried twice.
                if (MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(mContext.getString(R.string.tag_favorite_home)) != null) {
                    places.add(MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(mContext.getString(R.string
                            .tag_favorite_home)));
                }
                if (MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(mContext.getString(R.string
                        .tag_favorite_office)) != null) {
                    places.add(MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(mContext.getString(R.string
                            .tag_favorite_office)));
                }
                userPlacesFragment.updateFavoriteList(places);
            }
        }
    }
    
    /**
     * Overloaded function for invoking Database for remaining off synched Favourites
     */
    public void syncFavouritePlaces() {
        // Starts a sync with no place being edited.
        syncFavouritePlaces(null);
    }
    
    /**
     * Overloaded function for invoking Database for remaining off synched Favourites
     */
    public void syncFavouritePlaces(final Place currentFavourite) {
        
        // Default start-up
        final boolean isNear = false;
        // Every call through this overload passes false, so only the three-argument form can
        // request near-by naming.
        syncFavouritePlaces(currentFavourite, isNear);
    }
    
    /**
     * Pack Package, Processor, Sync and Check InternetConnection
     * for User Favorites in Marking Places in Fragment Map
     */
    public void syncFavouritePlaces(final Place currentFavourite, final boolean isNear) {
        
        // Check Internet connection
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            // Without a connection or a login the call returns silently, and nothing is queued
            // here for later.
            return;
        }
        
        // Check Login
        if (!AppPreferences.getInstance(mContext).isUserLoggedIn()) {
            return;
        }
        
        // Keeping a list of unsynced Favourites in the Database
        localTimeStamp = MyApplication.getInstance().getDatabaseHandler().getSyncFavoritesTimestampForUser();
        // Collects favourites changed since the last stored sync timestamp.
        ArrayList<Place> unSyncedFavorites = MyApplication.getInstance().getDatabaseHandler().getUpdatedFavoritePlaces(localTimeStamp, true);
        
        // Pack JSON to send to the Web Service
        localTimeStamp = MyApplication.getInstance().getDatabaseHandler().getSyncFavoritesTimestampForUser();
        
        if (MyApplication.getInstance().getDatabaseHandler().isEnlistedFavoritePlaceForTag("home")) {
            
            // If not making changes currently on home
            if (!(currentFavourite != null) || !currentFavourite.getFavoriteTypeTag().equals("home")) {
                Place enlistedFavoritePlaceForTag = MyApplication.getInstance().getDatabaseHandler()
                        .getEnlistedFavoritePlaceForTag("home", localTimeStamp);
                if (enlistedFavoritePlaceForTag != null) {
                    unSyncedFavorites.add(enlistedFavoritePlaceForTag);
                }
            
            } else {
                CommonUtilities.log_i(TAG, "Already updating Home");
            }
        }
        
        if (MyApplication.getInstance().getDatabaseHandler().isEnlistedFavoritePlaceForTag("office")) {
            if (!(currentFavourite != null) || !currentFavourite.getFavoriteTypeTag().equals("office")) {
                Place enlistedFavoritePlaceForTag = MyApplication.getInstance().getDatabaseHandler()
                        .getEnlistedFavoritePlaceForTag("office", localTimeStamp);
                if (enlistedFavoritePlaceForTag != null) {
                    unSyncedFavorites.add(enlistedFavoritePlaceForTag);
                }
                
            } else {
                CommonUtilities.log_i(TAG, "Already updating Office");
            }
        }
        
        // Unsynched Favourites JSON String Packed Generated
        String favJsonString = createFavJSONString(currentFavourite, unSyncedFavorites);
        
        CommonUtilities.log_i(TAG, "syncFavouritePlaces(): Fetching User Favorites");
        CommonUtilities.log_i(TAG, "syncFavouritePlaces(): Time stamp: +" + localTimeStamp + "\n" + "Data: " + favJsonString);
        
        final String url = URLManager.getInstance(mContext).getServiceUrlSyncFavorites();
        final Map<String, String> stringMap = new HashMap<>();
        stringMap.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
        stringMap.put("timestamp", "");
        stringMap.put("fav_json_data", favJsonString);
        stringMap.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());
        

        // POST the favourites to the sync web service
        NetworkCallsHandler.getInstance(mContext).getServiceUrlSyncFavorites(Request.Method.POST, url, stringMap, 30000, new NetworkCallsProvider
                .NetworkCallBacks() {
            
            @Override
            public void onSuccess(final String response) {
                
                CommonUtilities.log_i(TAG, "syncFavouritePlaces(): Response: " + response);
                try {
                    
                    final JSONObject jsonObject = new JSONObject(response);
                    
                    final String status = jsonObject.getString("status");
                    
                    // Only a status of "1" applies the reply; any other status leaves the database
                    // and the screens untouched.
                    if (status.equals("1")) {
                        
                        // Timestamp
                        localTimeStamp = jsonObject.getString("timestamp");
                        MyApplication.getInstance().getDatabaseHandler().updateSyncFavoritesTimestampForUser(localTimeStamp);
                        
                        final JSONObject favJsonObj = jsonObject.getJSONObject("data");
                        
                        setFavouriteIdInFavouriteTable(favJsonObj);
                        
                        addFavouriteInDb(favJsonObj, currentFavourite, isNear);
                        
                        deletesFavouritesFromDb(favJsonObj);

                        // The screens are refreshed only after all database writes, since the list
                        // rebuild reads the rows just written.
                        updateFavoriteMarkers();

                        // Refresh the favourites list if it is open
                        updateFavoiteList();

                    }
                    
                } catch (Exception e) {
                    // Catching Exception also covers unchecked failures from the helpers, such as
                    // a non-numeric subcategory_id.
                    e.printStackTrace();
                }
                
            }
            
            @Override
            public void onError(final Exception error) {
                // Failures are only logged; the stored timestamp is not advanced, so the next sync
                // starts from the same point.
                error.printStackTrace();
            }
        });
    }
    
}
