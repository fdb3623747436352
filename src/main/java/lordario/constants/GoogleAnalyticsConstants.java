/*
 * Holds the fixed strings for Google Analytics events, split into actions, from the top down to
 * ACTION_POI_DETAIL_LABEL_CLICK, and labels below it. Actions name a button or a feature, mostly
 * as underscore-joined words such as "Button_Zoomin" or "Search_Feature". Labels are spaced
 * phrases that usually open with the screen or feature, as in "RoutePreview Route Selection", and
 * then say what the user did. Only the string text exists at run time, so two fields with the same
 * text give the same value. Each field is a compile-time constant that javac copies into the
 * classes that read it.
 */
package lordario.constants;

/**
 * This file contains actions and labels for Google Analytics Events
 */

public class GoogleAnalyticsConstants {
    /**
     * **** Actions ***
     */

    // OnBoarding
    public static final String ON_BOARDING = "Button_Skip";
    /**
     * The on-boarding and home actions follow "Button_<Name>", "Input_<Name>" or
     * "Navigation_<Name>", with the name run together after the underscore, as in
     * "Button_Getstarted".
     */
    public static final String BUTTON_GET_STARTED = "Button_Getstarted";

    // Home Page
    public static final String HOME_PAGE = "Button_Sidemenu";
    /**
     * This is the one home action that names an input rather than a button, under the "Input_"
     * prefix.
     */
    public static final String INPUT_SEARCH = "Input_Search";
    public static final String BUTTON_SIDE_MENU = "Button_Sidemenu";
    public static final String BUTTON_MAP_LAYERS = "Button_Maplayers";
    public static final String BUTTON_DIRECTION = "Button_Direction";
    /**
     * The zoom actions here are "Button_Zoomin" and "Button_Zoomout". The MAP_ZOOMIN_BUTTON and
     * MAP_ZOOMOUT_BUTTON labels below are different strings, so action and label values cannot
     * stand in for one another.
     */
    public static final String BUTTON_ZOOM_IN = "Button_Zoomin";
    public static final String BUTTON_ZOOM_OUT = "Button_Zoomout";
    public static final String NAVIGATION_NEAREBY = "Navigation_Nearby";
    public static final String NAVIGATION_SAVED = "Navigation_Saved";
    public static final String NAVIGATION_EXPLORE = "Navigation_Explore";

    // Sign Up
    public static final String BUTTON_SIGN_UP = "Button_Signup";
    public static final String SIGN_UP = "Sign_up_back";
    public static final String SIGN_UP_BACK = "Sign up";
    public static final String FORGOT_PASS = "Button_Forgot_Pass_Back";

    // Forget Password
    public static final String FORGET_PASSWORD = "Forget Password";
    public static final String BUTTON_RESET_PASSWORD = "Button_Reset_Password";
    /**
     * Holds the same text as FORGOT_PASS in the sign-up group.
     */
    public static final String BUTTON_FORGOT_PASS_BACK = "Button_Forgot_Pass_Back";
    /**
     * Holds the same text as ON_BOARDING, "Button_Skip", so the two fields give identical values.
     */
    public static final String BUTTON_SKIP = "Button_Skip";

    // UserSigIn
    public static final String GOOGLE_USER_LOGIN = "Google User LogIn";
    public static final String FACEBOOK_USER_LOGIN = "App User LogIn";
    public static final String APP_USER_LOGIN = "App User LogIn";
    public static final String APP_USER_SIGNUP = "App User SignUp";

    // DeepLink
    public static final String DEEPLINK_FAVORITE_VIEWED = "DeepLink Favorite viewed";
    /**
     * Deep-link actions follow "DeepLink <Target> viewed", one per kind of link target.
     * ACTION_DEEPLINK_FEATURE instead uses "DeepLink_Viewed", with an underscore, so it does not
     * start with "DeepLink " and falls outside that pattern.
     */
    public static final String DEEPLINK_LOCATION_VIEWED = "DeepLink Location viewed";
    public static final String DEEPLINK_CURRENTLOCATION_VIEWED = "DeepLink CurrentLocation viewed";
    public static final String DEEPLINK_STREETVISION_VIEWED = "DeepLink StreetVision viewed";
    public static final String DEEPLINK_ROUTES_VIEWED = "DeepLink Routes viewed";
    public static final String DEEPLINK_LIVELOCATION_VIEWED = "DeepLink LiveLocation viewed";
    public static final String DEEPLINK_POIDETAILS_VIEWED = "DeepLink PoiDetails viewed";

    //LeaderBoar List Item Clicked
    public static final String LEADERBOARD_LISTITEM_CLICKED = "LeaderBoard list item clicked";
    /**
     * These two actions hold only the kind of click, "View" or "Submit", with no feature named in
     * the text.
     */
    public static final String ACTION_BUTTON_CLICK = "View Button Click";
    public static final String ACTION_BUTTON_SUBMIT = "Submit Button Click";
    /**
     * Feature actions from here down mostly end in "_Feature". A suffix match on "_Feature" misses
     * ACTION_DEEPLINK_FEATURE, ACTION_SIDEMENU_ITEM_CLICKED, ACTION_WEATHER_DETAILS and
     * ACTION_POI_DETAIL_LABEL_CLICK.
     */
    public static final String ACTION_ADDMISSINGPLACE_FEATURE = "AddMissingPlace_Feature";
    public static final String ACTION_DEEPLINK_FEATURE = "DeepLink_Viewed";

    // SideMenuLabel
    public static final String ACTION_SIDEMENU_ITEM_CLICKED = "Sidemenu_Item_Clicked";

    //Navigation Feature
    public static final String ACTION_NAVIGATION_FEATURE = "Navigation_Feature";

    //Live Location Feature
    public static final String ACTION_LIVELOCATION_FEATURE = "Live Location_Feature";
    //Notification Feature
    public static final String ACTION_NOTIFICATION_FEATURE = "Notification_Feature";

    //Search Feature
    public static final String ACTION_SEARCH_FEATURE = "Search_Feature";

    //Leader Board
    public static final String ACTION_LEADERBOARD_FEATURE = "Leaderboard_Feature";
    public static final String ACTION_FEEDBACK_FEATURE = "Feedback_Feature";


//      Weather Features
    public static final String ACTION_WEATHER_DETAILS = "Action_weather_detail";
    //StreetVision Feature
    public static final String ACTION_STREETVISION_FEATURE = "StreetVision_Feature";

    // TBT Navigation Feature
    public static final String ACTION_TBTNAVIGATION_FEATURE = "TBT_Navigation_Feature";
    // CNG Pak Feature
    public static final String ACTION_CNGPAK_FEATURE = "CnG_Feature";
    // Drive Mode Feature
    public static final String ACTION_DRIVEDMODE_FEATURE = "Drivemode_Feature";
    // Route Preview Feature
    public static final String ACTION_ROUTEPREVIEW_FEATURE = "Route_Preview_Feature";
    // POI Details Feature
    public static final String ACTION_POI_FEATURE = "POI_Details_Feature";
    // Profile Feature
    public static final String ACTION_PROFILE_FEATURE = "Profile_Feature";
    // Settings Feature
    public static final String ACTION_SETTINGS_FEATURE = "Settings_Feature";
    // Share DeepLink Feature
    public static final String ACTION_SHARE_DEEPLINK_FEATURE = "ShareDeepLink_Feature";


    /**
     * Sits with the actions, although its text, "POI Detail Label Click", is spaced like the
     * labels below.
     */
    public static final String ACTION_POI_DETAIL_LABEL_CLICK = "POI Detail Label Click";
    
   /*
   ************** Labels *************
   */

    /* Profile Label */
    public static final String PROFILE_ADD_NAVIGATION = "Profile Add Navigation";
    /**
     * Profile labels all begin with "Profile ", followed by the item used, as in "Profile Share".
     */
    public static final String PROFILE_ADD_POI = "Profile Add POI";
    public static final String PROFILE_REVIEWS_LIST = "Profile Reviews list";
    public static final String PROFILE_CHECKINS_LIST = "Profile CheckIns list";
    public static final String PROFILE_CONTRIBUTION_LIST = "Profile Contribution list";
    public static final String PROFILE_CNG_REPORTS_LIST = "Profile CnG Report list";
    public static final String PROFILE_SHARE = "Profile Share";
    public static final String PROFILE_EDIT_INFO_SUBMIT = "Profile edit info submit";


    /* Search Label */
    public static final String SEARCH_RECENT_PHRASE_ITEM_CLICKED = "Search Recent phrase item clicked";
    /**
     * Search labels open with "Search " and then name what was picked or searched, as in "Search
     * location LatLng searched".
     */
    public static final String SEARCH_RECENT_SEARCH_ITEM_CLICKED = "Search Recent search item clicked";
    public static final String SEARCH_WHAT3WORDS_ADDRESSES_SEARCHED = "Search What3Words addresses searched";
    public static final String SEARCH_LOCATION_LATLNG_SEARCHED = "Search location LatLng searched";

    //RoutePreview Label
    public static final String ROUTEPREVIEW_ROUTE_SELECTION = "RoutePreview Route Selection";
    /**
     * Route-preview labels start with "RoutePreview ", so filtering recorded values on that prefix
     * gathers this screen's six labels.
     */
    public static final String ROUTEPREVIEW_TURNS_LIST_VIEWED = "RoutePreview Turns list Viewed";
    public static final String ROUTEPREVIEW_TRAFFIC_SWITCH_ON = "RoutePreview Traffic switch on";
    public static final String ROUTEPREVIEW_NAVIGATION_BUTTON_CLICKED = "RoutePreview Navigation button clicked";
    public static final String ROUTEPREVIEW_ON_BACK_BUTTON_CLICKED = "RoutePreview On Back button clicked";
    public static final String ROUTEPREVIEW_TURNS_LIST_ITEM_CLICKED = "RoutePreview Turns list item clicked";

    //TBTNavigation Label
    public static final String TBTNAVIGATION_REACHED_DEST_CHECKIN = "TBTNavigation ReachedDestination CheckIn";
    /**
     * Turn-by-turn labels share the prefix "TBTNavigation ", four in all.
     */
    public static final String TBTNAVIGATION_NAVIGATION_CANCEL_BUTTON_CLICKED = "TBTNavigation Navigation cancel button clicked";
    public static final String TBTNAVIGATION_NAVIGATION_REACHED_TO_DESTINATION = "TBTNavigation Navigation reached to Destination";
    public static final String TBTNAVIGATION_ON_BACK_BUTTON_CLICKED = "TBTNavigation On Back button clicked";

    //Live Location Label
    public static final String LIVELOCATION_SHARE_BY_REGISTERED_USER = "LiveLocation share by registered user";
    /**
     * The word "registered" occurs inside "unregistered", so a contains-match on "registered user"
     * finds both live-location labels; only the full strings tell them apart.
     */
    public static final String LIVELOCATION_SHARE_BY_UNREGISTEDED_USER = "LiveLocation share by unregistered user";

    //Notification Label
    public static final String NOTIFICATION_LIST_ITEM_CLICKED = "Notification list item clicked";

    //POIDetails Feature
    public static final String POI_DETAILS_SHARE = "PoiDetails Share";
    /**
     * The value of POI_DETAILS_SHARE, "PoiDetails Share", is a prefix of SHARE_DEEPLINK_POI,
     * "PoiDetails Share clicked", so only an exact comparison separates the two.
     */
    public static final String POI_DETAILS_FAVORITE = "PoiDetails Favorite";
    public static final String POI_DETAILS_REPORT_POI_SPAM = "PoiDetails Report POI as spam";
    public static final String POI_DETAILS_REPORT_POI_CLOSE = "PoiDetails Report POI as close";
    public static final String POI_DETAILS_ADD_PHOTO = "PoiDetails Add Photo";
    public static final String POI_DETAILS_EDIT = "PoiDetails Edit";
    public static final String POI_DETAILS_INFO_VIEWED = "PoiDetails Info viewed";
    public static final String POI_DETAILS_ADD_REVIEW_BUTTON_CLICKED = "PoiDetails Add Review button clicked";
    public static final String POI_DETAILS_ADD_REVIEW_CARD_BUTTON_CLICKED = "PoiDetails Add Review Card button clicked";
    public static final String POI_DETAILS_TOOLBAR_CHECKIN_OPTION = "PoiDetails Toolbar CheckIn option";
    /**
     * This value starts with "POIDetails" in capitals, so a case-sensitive match on "PoiDetails"
     * misses it; the other labels in this group use "PoiDetails".
     */
    public static final String POIDETAILS_STREETVISION_CLICKED = "POIDetails StreetVision clicked";

    //Add Missing Places Label
    public static final String ADDMISSINGPLACES_SUBMIT_BUTTON_CLIKED = "AddMissingPlaces Submit button clicked";

    //Feedback Label
    public static final String FEEDBACK_SUBMIT_BUTTON_CLICKED = "Feedback Submit button clicked";

    //Leader Board Label
    public static final String LEADERBOARD_SHARE = "LeaderBoard Share";

    // Edit POI Details
    public static final String EDIT_POI_DETAIL_CALL = "Edit POI Details: Call";
    /**
     * The edit labels end in the same text as POI_DETAIL_WEBSITE: "Edit POI Details: Website"
     * contains "POI Details: Website", so a contains-match on the latter catches both.
     */
    public static final String EDIT_POI_DETAIL_WEBSITE = "Edit POI Details: Website";
    public static final String EDIT_POI_DETAIL_OPENING_HOURS = "Edit POI Details: Opening Hours";

    // POI Detail Screen
    public static final String POI_DETAIL_WEBSITE = "POI Details: Website";

    // zoom buttons
    public static final String MAP_ZOOMIN_BUTTON = "Map Zoom In Button";
    public static final String MAP_ZOOMOUT_BUTTON = "Map Zoom Out Button";

    //CNG Pak Label
    public static final String CNGPAK_FEATURE_CLICKED = "CnGPak feature clicked";
    /**
     * Both CnG Pak labels start with "CnGPak ", while the related action ACTION_CNGPAK_FEATURE is
     * "CnG_Feature", so label and action do not share a prefix.
     */
    public static final String CNGPAK_REPORT_SUBMISSION = "CnGPak report submission";


    //DriveMode Label
    public static final String DRIVEDMODE_CLICKED = "DriveMode clicked";
    /**
     * DRIVEDMODE_CLICKED and DRIVEDMODE_FEATURE_USED share "DriveMode ", which differs in case
     * from the action "Drivemode_Feature".
     */
    public static final String DRIVEDMODE_FEATURE_USED = "DriveMode feature used";

    //Street Vision
    public static final String STREETVISION_SHARE = "StreetVision Share";
    /**
     * Street Vision labels begin "StreetVision ", the same case as the "StreetVision_Feature"
     * action.
     */
    public static final String STREETVISION_LAYER_CLICKED = "StreetVision layer clicked";
    public static final String STREETVISION_VIEWED_THROUGH_DEEP_LINK = "StreetVision viewed through deep link";

    //Weather details
    public static final String WEATHER_DETAILS_VIEWED = "Weather details viewed";

    //Navigation through
    public static final String NAVIGATION_THROUGH_MAIN_MAP = "Navigation through main map navigation button";
    /**
     * The nine navigation-entry labels all open with "Navigation through ", each naming where
     * navigation started. A new entry point keeps that prefix so that it groups with these.
     */
    public static final String NAVIGATION_THROUGH_RECENTLY_NAVIGATED_LIST = "Navigation through recently navigated list";
    public static final String NAVIGATION_THROUGH_CONTRIBUTIONS = "Navigation through contributions";
    public static final String NAVIGATION_THROUGH_POI_DETAILS_BOTTOMSHEET = "Navigation through poi details bottom sheet";
    public static final String NAVIGATION_THROUGH_DROPPED_PIN_ON_MAIN_MAP = "Navigation through dropped pin on main map";
    public static final String NAVIGATION_THROUGH_RECENTLY_SEARCHED_ITEM = "Navigation through recently searched item";
    public static final String NAVIGATION_THROUGH_FAVORITE_PLACES_LIST = "Navigation through favorite places list";
    public static final String NAVIGATION_THROUGH_STREET_VISION = "Navigation through Street Vision";
    public static final String NAVIGATION_THROUGH_DEEP_LINK = "Navigation through Deep link";

    // Share DeepLink constants
    public static final String SHARE_DEEPLINK_MAINMAP_DROPPIN="ShareDeepLink Main Map DropPin";
    /**
     * Share labels start with "ShareDeepLink ", apart from SHARE_DEEPLINK_POI below, whose text
     * begins "PoiDetails" and so groups with the POI details labels.
     */
    public static final String SHARE_DEEPLINK_CURRENTLOCATION="ShareDeepLink CurrentLocation";
    public static final String SHARE_DEEPLINK_FAVORITE="ShareDeepLink Favorite";
    public static final String SHARE_DEEPLINK_STREETVISION="ShareDeepLink StreetVision";
    public static final String SHARE_DEEPLINK_ROUTE="ShareDeepLink Route";
    public static final String SHARE_DEEPLINK_POI="PoiDetails Share clicked";

    // Navigation Form - Choose on Map
    public static final String NAVIGATIONFORM_CHOOSEONMAP_ONMAPTAP_RESULT_ITEM_SELECTION = "NavigationForm ChooseOnMap SearchSuggestion list item selection";
    /**
     * The slash in "DropPin/OnMapTap" is part of the string, so the text must be copied exactly
     * wherever it is matched.
     */
    public static final String NAVIGATIONFORM_CHOOSEONMAP_ITEM_SELECTION = "NavigationForm ChooseOnMap DropPin/OnMapTap address selection";

    // Navigation Form - Search Screen
    public static final String NAVIGATIONFORM_SEARCH_SCREEN_ITEM_SELECTION = "NavigationForm SearchScreen item selection";

    // Main Map Side Menu
    public static final String SIDEMENU_LOGOUT_CLICKED = "SideMenu Logout clicked";
    public static final String SIDEMENU_ADDMISSINGPLACE_CLICKED = "SideMenu AddMissingPlace clicked";
    public static final String SIDEMENU_NOTIFICATIONS_CLICKED = "SideMenu Notifications clicked";
    public static final String SIDEMENU_ROUTERECORD_CLICKED = "SideMenu Route Record clicked";
    /**
     * Each side-menu toggle has a pair of labels that differ only in the last word, "on" or "off",
     * so the label alone tells the two directions apart.
     */
    public static final String SIDEMENU_SATELLITE_SWITCHED_ON = "SideMenu Satellite switch on";
    public static final String SIDEMENU_SATELLITE_SWITCHED_OFF = "SideMenu Satellite switch off";
    public static final String SIDEMENU_TRAFFIC_SWITCHED_ON = "SideMenu Traffic switch on";
    public static final String SIDEMENU_TRAFFIC_SWITCHED_OFF = "SideMenu Traffic switch off";
    public static final String SIDEMENU_LEADERBOARD_CLICKED = "SideMenu LeaderBoard clicked";
    public static final String SIDEMENU_STREETVISION_SWITCHED_ON = "SideMenu StreetVision switch on";
    public static final String SIDEMENU_STREETVISION_SWITCHED_OFF = "SideMenu StreetVision switch off";

    // Main Map Navigation/Map Layers
    public static final String NAVIGATION_TRAFFIC_CHECKBOX_CLICKED = "Navigation Traffic Checkbox clicked";

    //Settings Label
    public static final String SETTINGS_LANGUAGE_SELECTION = "Settings Language selection";
    /**
     * Settings labels start with "Settings " and name the option, as in "Settings Night Mode".
     */
    public static final String SETTINGS_NIGHT_MODE = "Settings Night Mode";
    public static final String SETTINGS_CLEAR_SEARCH_HISTORY = "Settings Clear Search History";

    //Offline Maps
    public static final String OFFLINE_MAPS_SWITCH_ON = "OfflineMaps Switch on";
}
