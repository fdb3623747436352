/*
 * Handles taps on map labels reported by MapController and routes each one by the label's property
 * keys. Picks are ignored while the route navigation card is visible or an add-stop flow is
 * pending. A null result drops a pin at the fragment's last tap position. Otherwise, on the UI
 * thread, the properties select a branch: favourite labels, search-result markers, iftar point
 * markers, or plain point-of-interest labels. Each branch opens the matching bottom sheet, panel
 * or dialog on FragmentMap. Afterwards the bottom view's margins are reset unless the turn-by-turn
 * overview is the last user activity. All state is shared through FragmentMap's public fields and
 * methods.
 */
package com.miratix.tplmaps;

import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.LabelPickListener;
import com.telvino.LabelPickResult;
import com.telvino.LngLat;
import com.telvino.MapController;

import java.util.Map;

import lordario.helper.AddStopHelper;
import lordario.structures.app.IftarPoint;
import lordario.structures.app.Place;
import lordario.structures.userActivities.UserMapCngResultListActivity;
import lordario.structures.userActivities.UserMapTBTNavigationOverviewActivity;
import lordario.utils.CommonUtilities;

public class MapLabelPickListener implements LabelPickListener {

    public MapLabelPickListener(FragmentMap mapFragment, MapController mapController) {
        this.fragmentMap = mapFragment;
        this.mapController = mapController;
    }

    public final FragmentMap fragmentMap;
    public final MapController mapController;


    @Override
    public void onLabelPick(LabelPickResult labelPickResult, float v, float v1) {

        // These two checks come before the null check, so even an empty-space tap does nothing in
        // these states.
        if(fragmentMap.route_nav_bottom_card.getVisibility() == View.VISIBLE || AddStopHelper.checkIfAddStopRequired())
            return;

        // A null result means the tap hit no label. The bottom sheet is then built from the
        // fragment's stored tapx and tapy, with no Place.
        if (labelPickResult == null) {
            fragmentMap.initPlaceObjectAndInflateBottomSheet(fragmentMap.tapx, fragmentMap.tapy, mapController, false, null, false, null);
            return;
        }
        // Label picks are ignored while the CNG result list is the last user activity.
        if((ActivityMain.getUserActivityNavigator() != null) && (ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapCngResultListActivity))
            return;

        final Map<String, String> properties = labelPickResult.getProperties();
        // A label carrying a "k" property is ignored entirely.
        if (properties.containsKey("k")) {
            return;
        }
        // Work is posted to the UI thread because every branch changes views. properties is final
        // so the Runnable can capture it.
        fragmentMap.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Favourite labels are handled only when GPS navigation has not started and
                // noTopActivity holds.
                if (properties.containsKey("fname") && properties.containsKey("fav_tag")) {
                    if (!fragmentMap.getMapTurnByTurnNavigationManager().isStartGPSNavigation()
                            && fragmentMap.noTopActivity()) {
                        // For "fav_pins", the Place is built entirely from label properties, with
                        // "lng" going to X and "lat" to Y. For example, lat "24.86" and lng
                        // "67.01" give Y 24.86 and X 67.01. parseDouble throws if either value is
                        // missing or not numeric.
                        if (properties.get("fav_tag").equalsIgnoreCase("fav_pins")) {

                            String id = properties.get("id");
                            String fName = properties.get("fname");
                            double lat = Double.parseDouble(properties.get("lat"));
                            double lon = Double.parseDouble(properties.get("lng"));
                            String favouriteID = properties.get("fav_id");
                            String type = properties.get("type");
                            String tag = properties.get("fav_tag");
                            String dateCreated = properties.get("date_created");
                            String dateModified = properties.get("date_modified");

                            Place place = new Place();
                            place.setId(id);
                            place.setName(fName);
                            place.setX(lon);
                            place.setY(lat);
                            place.setType(type);
                            place.setFavoriteTypeTag(tag);
                            place.setFavouriteId(favouriteID);
                            place.setIsFavourite(true);
                            place.setDateCreated(dateCreated);
                            place.setDateModified(dateModified);

                            place.setSubCategoryName("favourite");
                            place.setTags("LABEL_PICK");
                            // Here lat and lon are passed as the position arguments, cast to
                            // float, with the flag true and the built Place.
                            fragmentMap.initPlaceObjectAndInflateBottomSheet((float) lat, (float) lon, mapController, false, null, true, place);
                        } else {
                            String Fid = properties.get("id");

                            // Other favourites are loaded from the local database by their "id".
                            // The handler stops if none is found, and otherwise re-reads the
                            // favourite id for that place.
                            Place place = MyApplication.getInstance().getDatabaseHandler().getPlace(Fid);
                            if (place == null)
                                return;
                            place.setFavouriteId(MyApplication.getInstance().getDatabaseHandler().getFavoriteIdForPlaceId(place.getId()));

                            // "home-se" is shown as Home, "work-se" as Office, and any other value
                            // as favourite. The comparison ignores case.
                            if (properties.get("sub_cat").equalsIgnoreCase("home-se")) {
                                place.setSubCategoryName("Home");
                            } else if (properties.get("sub_cat").equalsIgnoreCase("work-se")) {
                                place.setSubCategoryName("Office");
                            } else {
                                place.setSubCategoryName("favourite");
                            }

                            if (place != null) {
                                fragmentMap.drop_pin_layout.setVisibility(View.GONE);
                                fragmentMap.showSlidingPanelDetail(place);
                            }

                        }
                    }
                } else if (properties.containsKey("featureType")) {

                    String type = properties.get("featureType");
                    // Only search-marker features are handled. The Place comes from the current
                    // search results by id, and the map is centred on it before the panel opens.
                    if (type.equalsIgnoreCase("featureTypeSearchMarker")) {
                        if (properties.containsKey("id")) {

                            String mId = properties.get("id");

                            // Without a navigator or a search results manager there is no Place to
                            // look up, so nothing happens.
                            if ((ActivityMain.getUserActivityNavigator() == null)
                                    || (ActivityMain.getUserActivityNavigator()
                                    .getBottomSheetSearchResultsListManager() == null)) {
                                return;
                            }

                            Place place = ActivityMain.getUserActivityNavigator()
                                    .getBottomSheetSearchResultsListManager()
                                    .getPlaceForId(mId);

                            if (place != null) {
                                LngLat lngLat = new LngLat(place.getX(), place.getY());
                                fragmentMap.setToPosition(lngLat);

                                fragmentMap.drop_pin_layout.setVisibility(View.GONE);
                                fragmentMap.showSlidingPanelDetail(place);
                            }
                        }
                    }
                } else if (properties.containsKey("type") && (properties.get("type").equalsIgnoreCase("iftarpointsmarker"))
                        && !fragmentMap.getMapTurnByTurnNavigationManager().isStartGPSNavigation()
                        && fragmentMap.noTopActivity()) {

                    // Without the iftar layer or a matching point, no dialog is shown.
                    if (fragmentMap.tangramLayerIftarPoints == null) {
                        return;
                    }

                    IftarPoint iftarPoint =
                            fragmentMap.tangramLayerIftarPoints.findIftarPoint(properties.get("id"));
                    if(iftarPoint == null)
                        return;
                    fragmentMap.showDialogIftarDetails(iftarPoint.getId(),
                            iftarPoint.getName(),
                            iftarPoint.getPhone(),
                            iftarPoint.getDonation());
                } else if (!fragmentMap.getMapTurnByTurnNavigationManager().isStartGPSNavigation()
                        && fragmentMap.noTopActivity()) {
                    // Plain labels use single-letter keys: "d" for the name, "i" for the feature
                    // key and "s" for the subcategory.
                    String name = properties.get("d");
                    String fKey = properties.get("i");
                    String subCategoryName = properties.get("s");
                    // Only labels whose GeomType is "point" (case-insensitive) go on; others are
                    // logged and ignored.
                    if (!properties.containsKey("GeomType")
                            || !properties.get("GeomType").equalsIgnoreCase("point")) {
                        CommonUtilities.log_e(FragmentMap.TAG
                                , "onFeaturePick: Invalid data attributes picked from map");
                        return;
                    }
                    // Coordinates here come from the capitalised "Lng" and "Lat" keys, unlike the
                    // lowercase keys in the favourite branch.
                    LngLat labelLngLat = new LngLat(Double.valueOf(properties.get("Lng")),
                            Double.valueOf(properties.get("Lat")));
                    // The latitude is stored as its absolute value, so -24.86 becomes 24.86.
                    labelLngLat.latitude = Math.abs(labelLngLat.latitude);
                    // A panel opens only when both the feature key and the name are present.
                    if (fKey != null) {
                        if (name != null) {
                            fKey = properties.get("i");
                            fragmentMap.setToPosition(labelLngLat);
                            Place place = new Place();

                            place.setFKey(fKey);
                            place.setType("poi");
                            place.setName(name);
                            place.setX(labelLngLat.longitude);
                            place.setY(labelLngLat.latitude);

                            if (subCategoryName != null) {
                                place.setSubCategoryName(subCategoryName);
                            }
                            fragmentMap.drop_pin_layout.setVisibility(View.GONE);
                            fragmentMap.showSlidingPanelDetail(place);
                        }
                    }
                }

                // Reached after any branch that did not return early, including when no branch
                // matched.
                if (ActivityMain.getUserActivityNavigator() == null)
                    return;
                String simpleName = ActivityMain.getUserActivityNavigator().getLastUserActivity()
                        .getClass().getSimpleName();

                // Outside turn-by-turn overview, the bottom view keeps its default margins
                if (!simpleName.equals(UserMapTBTNavigationOverviewActivity.class.getSimpleName())) {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) fragmentMap
                            .layout_bottom_view_.getLayoutParams();
                    // setMargins takes pixels in the order left, top, right, bottom, so this sets
                    // a right margin of 35 and a bottom margin of 90.
                    param.setMargins(0, 0, 35, 90);

                }
            }
        });
    }
}
