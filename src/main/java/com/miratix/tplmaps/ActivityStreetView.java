/*
 * Shows a street-level panorama inside the PLView base class and returns the viewed location to
 * the calling screen as an activity result. When the layout is inflated, loadPanorama reads a
 * scene id or coordinates from the starting intent and passes service URLs to
 * loadPanoramaFromJSON. That method creates one PLJSONLoader on the first call and reconfigures
 * the same loader on every later call. Hotspot clicks send each hotspot's own URLs back through
 * the same path, so the user steps from one panorama to the next. Road names arrive through
 * onRoadNameReceived, which caches the last name so a rotation can redraw it. Back, the toolbar
 * arrow and the navigate menu item all end in navigateToCurrentStreetVisionHotspot, which sets the
 * result and finishes.
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.tortelio.PLIView;
import com.tortelio.PLView;
import com.tortelio.PLViewListener;
import com.tortelio.hotspots.PLIHotspot;
import com.tortelio.interpreters.PLRoadNameReceived;
import com.tortelio.ios.structs.CGPoint;
import com.tortelio.loaders.PLILoader;
import com.tortelio.loaders.PLJSONLoader;
import com.tortelio.structs.PLPosition;
import com.tortelio.transitions.PLITransition;
import com.tortelio.transitions.PLTransitionBlend;

import java.net.ConnectException;
import java.util.HashMap;

import lordario.constants.URLManager;
import lordario.locale.LocaleContextWrapper;
import lordario.managers.MyActivityManager;
import lordario.preferences.AppPreferences;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DialogUtils;
import lordario.utils.IntentUtils;
import lordario.utils.StringUtils;

/**
 * The Activity Street View is used to view a panorama of street
 */
public class ActivityStreetView extends PLView implements PLRoadNameReceived {
    /**
     * Extra that is read from the starting intent and copied unchanged into the result intent.
     */
    public static final String KEY_SV_NAVIGATE = "key_type_sv_navigate";
    public static final String KEY_SV_NAVIGATE_VIA_NORMAL = "key_sv_navigate_via_normal";
    public static final String KEY_SV_NAVIGATE_VIA_POI_DETAILS = "key_sv_navigate_via_poi_details";
    /**
     * Result extra holding the boolean passed to navigateToCurrentStreetVisionHotspot, so the
     * caller can tell a plain return from a navigate request.
     */
    public static final String KEY_SV_SHOULD_NAVIGATE = "key_type_sv_should_navigate";
    private static final String TAG = ActivityStreetView.class.getSimpleName();
    private AlertDialog mAlertDialog;
    private CardView cvRoadName;
    private TextView tvRoadName;
    /**
     * Stays null until the first load, then holds the single loader that every later panorama
     * request reconfigures.
     */
    private PLILoader mPLILoader = null;
    /**
     * Set with String.valueOf, so an intent without the extra stores the four-character text
     * "null" rather than a null reference.
     */
    private String svNavigate;
    /**
     * Last road name received, kept so onConfigurationChanged can lay it out again for the new
     * orientation.
     */
    private String mRoadName = null;

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Takes the base context's full configuration, including the locale set up in
        // attachBaseContext, but keeps the incoming uiMode so the requested day or night mode
        // survives the copy.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context before anything else reads resources, so strings load in the
        // app's chosen locale.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Key listener on back pressed
     */
    @Override
    public void onBackPressed() {
        // Passes false, so the scene-id and connectivity requirements are skipped and the current
        // location is returned without asking to navigate. super.onBackPressed is never called, so
        // the screen only closes through finish() inside that method.
        navigateToCurrentStreetVisionHotspot(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // No road name has been received yet
        if (mRoadName == null) {
            return;
        }
        // Re-runs the layout with the new orientation's length limit. For example, a 40-character
        // name is cut to 30 characters plus the ellipsis in portrait but shown in full in
        // landscape.
        onRoadNameReceived(mRoadName, newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Sets up the toolbar and the listener for panorama events.
     */
    private void initListeners() { // Set action bar.
        // Finds the toolbar by id, so this depends on super.onCreate having already attached the
        // inflated street view layout.
        setToolbar(R.menu.menu_sv);

        // Set listener for PLView
        setListener(new PLViewListener() {
            @Override
            public void onDidBeginTransition(PLIView pView, PLITransition pTransition) {
            }

            @Override
            public void onDidBeginLoader(PLIView pView, PLILoader pLoader) {
            }

            @Override
            public void onDidCompleteLoader(PLIView pView, PLILoader pLoader) {
            }

            @Override
            public void onDidStopTransition(PLIView pView, PLITransition pTransition, int pPercent) {
            }

            @Override
            public void onDidEndTransition(PLIView pView, PLITransition pTransition) {
            }

            @Override
            public void onDidErrorLoader(PLIView pView, PLILoader pLoader, String pMessage) {
            }

            @Override
            public void onDidClickHotspot(PLIView pView, PLIHotspot pHotspot, CGPoint pScreenHotspotTouchPoint, PLPosition pHotspotRealPosition) {
                // A click with no connection is ignored and the current panorama stays on screen.
                if (!ConnectionUtils.isInternetConnectionAvailable(ActivityStreetView.this, true)) {
                    return;
                }
                // Uses the hotspot's own service and image URLs, so the hotspot decides which
                // panorama loads next.
                loadPanoramaFromJSON(pHotspot.getURLService(), pHotspot.getParamsNearPanoService(), pHotspot.getURLNextPanoService(), pHotspot.getBaseUrlPanoramas());
            }
        });
    }

    /**
     * @param intent Load panorama using the provided Intent data from the intent
     */
    private void loadPanorama(final Intent intent) {
        // Get panorama
        String mLatitude = String.valueOf(intent.getDoubleExtra("key_latitude", 0));
        // A missing coordinate falls back to 0 and becomes the text "0.0".
        final String mLongitude = String.valueOf(intent.getDoubleExtra("key_longitude", 0));
        String sceneId = intent.getStringExtra("key_sv_scene_id");
        svNavigate = String.valueOf(intent.getStringExtra(KEY_SV_NAVIGATE));
        CommonUtilities.log_i(TAG, "ActivityStreetView::loadPanorama: Input location=" + mLatitude + ", " + mLongitude);
        // Without a connection, the method shows a dialog and returns before any request is made.
        if (!ConnectionUtils.isInternetConnectionAvailable(this, false)) {
            //Show Alert with Button "RETRY"
            mAlertDialog = DialogUtils.createAlertDialog(this, 0, getString(R.string.alert_map), getString(R.string.str_no_internet), false, true, new String[]{getString(R.string.str_retry), getString(R.string.ok)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            // Retry calls this method again with the same intent, so the
                            // connection check repeats until it passes or the user picks OK.
                            loadPanorama(intent);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // OK closes the screen, because there is nothing to show without a
                            // panorama.
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
            return;
        }
        try {
            HashMap<String, String> mParamsNearPano = new HashMap<String, String>();
            // A scene id takes priority over coordinates. It is sent to the next-panorama service
            // as the first request, while coordinates go to the near-panorama service.
            if (StringUtils.isValidString(sceneId)) {
                mParamsNearPano.put("sceneId", sceneId);
                loadPanoramaFromJSON(
                        URLManager.getInstance(this).getServiceUrlStreetViewNextPano(),
                        mParamsNearPano,
                        URLManager.getInstance(this).getServiceUrlStreetViewNextPano(),
                        URLManager.getInstance(this).getServiceUrlStreetViewPanoImgs());

            } else if (StringUtils.isValidString(mLatitude) && StringUtils.isValidString(mLongitude)) {
                mParamsNearPano.put("lat", mLatitude);
                mParamsNearPano.put("lng", mLongitude);
                loadPanoramaFromJSON(
                        URLManager.getInstance(this).getServiceUrlStreetViewNearPano(),
                        mParamsNearPano,
                        URLManager.getInstance(this).getServiceUrlStreetViewNextPano(),
                        URLManager.getInstance(this).getServiceUrlStreetViewPanoImgs());
            } else {
                // This is thrown inside the try, so it passes through the catch below and is
                // rethrown unchanged.
                throw new IllegalArgumentException("ActivityStreetView::loadPanorama - Invalid extras or intent data");
            }
        } catch (Exception e) {
            // Matches the exception by simple class name. Only a connection failure shows a toast,
            // and every exception is still rethrown to the caller.
            if (e.getClass().getSimpleName().equals(ConnectException.class.getSimpleName())) {
                CommonUtilities.toastShort(this, "Unable to connect to server, try again later");
            }
            throw e;
        }
    }

    /**
     * @param urlService           The first url to request JSON with a list of Panoramic images for the camera to move to.
     * @param paramsNearPanoramas  The params send on the first request
     * @param urlNextPanoramas     The next url service to request JSON with a list of Panoramic images for the camera to move to.
     * @param baseUrlPanoramaImage The base url of panoramic images according to panoramic image format and level of detail
     */
    private void loadPanoramaFromJSON(String urlService, HashMap<String, String> paramsNearPanoramas, String urlNextPanoramas, String baseUrlPanoramaImage) {
        try {
            // The first call builds the loader and hands it this activity.
            if (this.mPLILoader == null) {
                mPLILoader = new PLJSONLoader(urlService, paramsNearPanoramas, urlNextPanoramas, baseUrlPanoramaImage, this);
                // Load panorama and show an animation when it's loaded
                this.load(mPLILoader, true, new PLTransitionBlend(1f));
            } else if (mPLILoader instanceof PLJSONLoader) {
                // Later calls update the existing loader's URLs and parameters and register this
                // activity for road names, then reload with the same blend transition.
                PLJSONLoader jsonLoader = (PLJSONLoader) mPLILoader;
                jsonLoader.setParamsNearPanoramaService(paramsNearPanoramas);
                jsonLoader.setURLNearPanoramaService(urlService);
                jsonLoader.setURLNextPanoramaService(urlNextPanoramas);
                jsonLoader.setURLBasePanoramaImages(baseUrlPanoramaImage);
                jsonLoader.setOnRoadNameReceivedListener(this);
                // Load panorama and show an animation when it's loaded
                this.load(mPLILoader, true, new PLTransitionBlend(1f));
            }
        } catch (Throwable ex) {
            // Every failure, including errors, is only printed, so the caller never learns that
            // the load failed and the previous panorama stays visible.
            ex.printStackTrace();
        }
    }

    /**
     * Returns the current panorama location to the calling screen and finishes,
     * optionally asking it to navigate there.
     */
    private void navigateToCurrentStreetVisionHotspot(boolean isTransmitToGMap) {
        // The connectivity check is always evaluated first, but when isTransmitToGMap is false the
        // condition passes whatever it returns.
        if (ConnectionUtils.isInternetConnectionAvailable(this, true) || !isTransmitToGMap) {
            // A navigate request needs a scene id for the current panorama; a plain return does
            // not.
            if (StringUtils.isValidString(getSceneId()) || !isTransmitToGMap) {
                double latitude = getLatitude();
                double longitude = getLongitude();
                String lat = String.valueOf(latitude);
                String lng = String.valueOf(longitude);
                CommonUtilities.log_i(TAG, "navigateToCurrentStreetVisionHotspot lat = " + lat);
                CommonUtilities.log_i(TAG, "navigateToCurrentStreetVisionHotspot lng = " + lng);
                if (StringUtils.isValidString(lat) && StringUtils.isValidString(lng)) {
                    Intent intent = new Intent();
                    // Coordinates are returned as String extras, unlike the double extras read in
                    // loadPanorama, so the receiver must read them with getStringExtra.
                    intent.putExtra("key_latitude", lat);
                    intent.putExtra("key_longitude", lng);
                    intent.putExtra(KEY_SV_NAVIGATE, svNavigate);
                    intent.putExtra(KEY_SV_SHOULD_NAVIGATE, isTransmitToGMap);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                // Reached only for a navigate request without a scene id; the screen stays open.
                CommonUtilities.toastShort(this, getString(R.string.str_unable_to_navigate));
            }
        }
    }

    private void setToolbar(int menuResId) {
        Toolbar toolbarStreetView = findViewById(R.id.tb_street_view);
        toolbarStreetView.inflateMenu(menuResId);
        // The navigation icon behaves exactly like the system back key.
        toolbarStreetView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarStreetView.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.mi_navigate:
                        // Logs an analytics event before returning the location with a navigate
                        // request.
                        MyApplication.sendActionEvent("Navigation through Street Vision", "Navigation_Feature");
                        navigateToCurrentStreetVisionHotspot(true);
                        break;

                    case R.id.mi_share_sv:
                        shareCurrentStreetVision();
                        break;
                }
                // Returning false leaves the click unconsumed after it has been handled here.
                return false;
            }
        });
    }

    private void shareCurrentStreetVision() {
        if (StringUtils.isValidString(getSceneId())) {
            // Removes the ".JPG" suffix before sharing; for example, "abc.JPG" is shared as "abc".
            IntentUtils.shareStreetVision(this, getSceneId().replace(".JPG", ""));
        } else {
            CommonUtilities.toastShort(this, getString(R.string.unable_to_share_sv));
        }
    }

    /**
     * @param contentView The activity's content view layout
     * @return This method returns the default view
     */
    @Override
    public View onContentViewCreated(View contentView) {
        // Set content view
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_street_view, null);
        cvRoadName = root.findViewById(R.id.cv_streetview_road_name);
        tvRoadName = root.findViewById(R.id.tv_streetview_road_name);
        // The road name card stays hidden until the first road name arrives.
        cvRoadName.setVisibility(View.GONE);
        // Index 0 puts the panorama view first in the child order, behind the overlay views
        // already in the layout.
        root.addView(contentView, 0);

        // Load panorama
        loadPanorama(getIntent());

        // The wrapping root, not the bare panorama view, is what the base class goes on to use.
        return (super.onContentViewCreated(root));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Request no action bar before super onCreate call
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // On create
        super.onCreate(savedInstanceState);
        // Registered here and removed again in onDestroy.
        MyActivityManager.getInstance().addActivity(this);

        //Set Listeners on Toolbar and more menu Items
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog left showing on a destroyed activity would leak its window, so it is dismissed
        // and the reference dropped.
        MyActivityManager.getInstance().removeActivity(this);
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause clears the flag and resume sets it. Android resumes the next screen after pausing
        // this one, so switching between app screens leaves the flag true.
        AppPreferences.getInstance(this).setIsAppRunning(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPreferences.getInstance(this).setIsAppRunning(true);
    }

    @Override
    public void onRoadNameReceived(final String roadName, final boolean isPortrait) {
        // Stored before the UI update, so a rotation during the post still replays the latest
        // name.
        mRoadName = roadName;
        // All view changes run inside runOnUiThread, so this callback may be invoked from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int ellipsize_length;
                if (isPortrait) {
                    // The name may be up to 30 characters in portrait and 50 in landscape. Longer
                    // names are cut to that length and the ellipsis string is appended.
                    ellipsize_length = 30;
                } else {
                    ellipsize_length = 50;
                }
                if (roadName.length() > ellipsize_length) {
                    String tempRoadName = roadName.substring(0, ellipsize_length) + getString(R.string.ellipsize_string);
                    cvRoadName.setVisibility(View.VISIBLE);
                    tvRoadName.setText(tempRoadName);
                } else {
                    cvRoadName.setVisibility(View.VISIBLE);
                    tvRoadName.setText(roadName);
                }
            }
        });
    }
}
