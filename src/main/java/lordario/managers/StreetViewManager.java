/*
 * Checks whether street view exists in the visible map area and guides the user toward it.
 * checkStreetViewAvailableInArea is the entry point: it posts the bounding box and access token
 * under a fixed request tag and shows a progress dialog whose dismissal cancels that request. A
 * response with isAvailable "0" opens a dialog that can turn the street view switch off. A
 * response with isAvailable "1" can run an intro that moves the camera to the reported point and
 * shows a tap target; tapping it opens the street view screen at the current camera position.
 * Failures before the request is sent uncheck the switch.
 */
package lordario.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.ActivityStreetView;
import com.miratix.tplmaps.R;
import com.telvino.LngLat;
import com.telvino.MapController;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.libPackages.tangram.boundingbox.BoundingBoxE6;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.utils.ConnectionUtils;
import lordario.utils.DialogUtils;

public class StreetViewManager {
    /**
     * Single shared instance; it keeps the context and controller from the first getInstance call
     * until removeAll clears it.
     */
    private static StreetViewManager mInstance;
    private final Context mContext;
    private final MapController mMapController;
    private final static String SERVICE_REQ_TAG_STREET_VIEW_AVAILABLE = "request_server_for_street_view_available";
    /**
     * Static, so the two-second tap guard in the intro spans every instance, including those made
     * after removeAll.
     */
    private static long mLastClickTime = 0;
    private MaterialDialog mProgressDialog;
    private final AppCompatImageView svDemoImage;

    /**
     * The context must be an ActivityMain, since it is cast to find the demo image, which starts
     * hidden until the intro shows it.
     */
    private StreetViewManager(Context context, MapController mapController) {
        this.mContext = context;
        this.mMapController = mapController;
        this. svDemoImage = (AppCompatImageView) ((ActivityMain)context).findViewById(R.id.iv_street_view_demo);
        svDemoImage.setVisibility(View.GONE);
    }

    /**
     * Later calls return the existing instance and ignore their context and controller arguments.
     */
    public static StreetViewManager getInstance(Context context, MapController controller) {
        if (mInstance == null) {
            mInstance = new StreetViewManager(context, controller);
        }
        return mInstance;
    }

    /**
     * The switch comes from a static ActivityMain accessor and is returned only when this manager
     * was built with an ActivityMain; otherwise callers get null and skip the switch.
     */
    private SwitchCompat getSwitchStreetView() {
        if (mContext != null && mContext instanceof ActivityMain) {
            return ActivityMain.getSwitchStreetView();
        }
        return null;
    }

    /**
     * Clears the singleton so the next getInstance builds a fresh manager with new arguments.
     */
    public static void removeAll() {
        if (mInstance != null)
            mInstance = null;
    }

    /**
     * Throws ConnectException when offline and IllegalArgumentException for a null box, both
     * before any dialog is shown or request sent.
     */
    private void requestServerToCheckStreetViewAvailable(BoundingBoxE6 boundingBox) throws ConnectException {
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
            throw new ConnectException("StreetViewManager::requestServerToCheckStreetViewAvailable - No Internet Connection");
        }
        if (boundingBox == null)
            throw new IllegalArgumentException("StreetViewManager::requestServerToCheckStreetViewAvailable - boundingBox instance is null");
        // An earlier dialog is dismissed and any in-flight check with the tag is cancelled first,
        // so only one check and one dialog are live at a time.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(SERVICE_REQ_TAG_STREET_VIEW_AVAILABLE);
        mProgressDialog = DialogUtils.createProgressDialog(mContext,
                null,
                mContext.getString(R.string.dialog_please_wait),
                false,
                true,
                null,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Any dismissal, whether by back key, response or error, cancels requests
                        // with the tag, so a dismissed check stops if it has not yet finished.
                        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(SERVICE_REQ_TAG_STREET_VIEW_AVAILABLE);
                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back presses are consumed and only dismiss the dialog, which in turn
                        // cancels the request through the dismiss listener.
                        if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();

                            return true;
                        }
                        return false;
                    }
                });

        Map<String, String> params = new HashMap<>();

        // Box edges are stored as degrees times 1E6; for example 31520000 / 1E6 sends "31.52".
        params.put("lng_min", String.valueOf(boundingBox.getLonWestE6() / 1E6));
        params.put("lat_min", String.valueOf(boundingBox.getLatSouthE6() / 1E6));

        params.put("lng_max", String.valueOf(boundingBox.getLonEastE6() / 1E6));
        params.put("lat_max", String.valueOf(boundingBox.getLatNorthE6() / 1E6));

        // The access token from preferences is sent along with the four edges in the same POST
        // parameter map.
        params.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        NetworkCallsHandler.getInstance(mContext).getServiceUrlStreetViewCheckAvailableInArea(Request.Method.POST,
                URLManager.getInstance(mContext).getServiceUrlStreetViewCheckAvailableInArea(),
                params,
                30000,
                new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onError(Exception e) {
                        if (mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // Status "1" means the data object is read; status "0" and any other
                            // status fall through to closing the dialog.
                            if (responseObj.has("status") && responseObj.getString("status").equals("1")) {
                                if (responseObj.has("data")) {
                                    JSONObject data = responseObj.getJSONObject("data");
                                    // "0" means unavailable here: the returned lat and lng go to
                                    // the dialog that offers to move there or turn the feature
                                    // off.
                                    if (data.has("isAvailable") && data.getString("isAvailable").equals("0")) {
                                        LngLat currentLocation = new LngLat();
                                        double lat = Double.parseDouble(data.getString("lat"));
                                        double lng = Double.parseDouble(data.getString("lng"));
                                        currentLocation.latitude = lat;
                                        currentLocation.longitude = lng;

                                        showDialogStreetViewUnavailable(currentLocation, mMapController);
                                    } else if (data.has("isAvailable") && data.getString("isAvailable").equals("1")) {
                                        // "1" means available: the returned point is used only
                                        // when the intro preference and the tutorial check both
                                        // allow it.
                                        LngLat currentLocation = new LngLat();
                                        double lat = Double.parseDouble(data.getString("lat"));
                                        double lng = Double.parseDouble(data.getString("lng"));
                                        currentLocation.latitude = lat;
                                        currentLocation.longitude = lng;

                                        if (AppPreferences.getInstance(mContext).shouldShowStreetViewIntro() && AppPreferences.getInstance(mContext).isTutorialCheckEnabled()) {
                                            showStreetViewIntro(currentLocation);
                                        }
                                    }
                                }
                            } else if (responseObj.has("status") && responseObj.getString("status").equals("0")) {

                            }
                            // The progress dialog is closed on every parsed response, whatever the
                            // status or availability.
                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        } catch (Exception e) {
                            // Missing keys or numbers that fail to parse land here, and the dialog
                            // is still closed.
                            e.printStackTrace();
                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Throws for a null controller or location before building the dialog; the two buttons are
     * "yes" and "turn off".
     */
    private void showDialogStreetViewUnavailable(final LngLat location, final MapController controller) {
        if (controller == null || location == null) {
            throw new NullPointerException("StreetViewManager::showDialogStreetViewUnavailable: MapController OR location instance is null");
        }

        DialogUtils.createAlertDialog(mContext,
                0,
                mContext.getString(R.string.str_street_view_unavailable),
                mContext.getString(R.string.str_street_view_unavailable_msg),
                false,
                true,
                new String[]{mContext.getString(R.string.yes), mContext.getString(R.string.turn_off)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int option) {
                        switch (option) {
                            // "Turn off" unchecks the street view switch if it exists and is on.
                            case DialogInterface.BUTTON_NEGATIVE: {
                                dialog.dismiss();
                                if (getSwitchStreetView() != null && getSwitchStreetView().isChecked())
                                    getSwitchStreetView().setChecked(false);
                                break;
                            }
                            // "Yes" calls toggleDrawer(true) on the main activity before
                            // dismissing.
                            case DialogInterface.BUTTON_POSITIVE: {
                                if (mContext instanceof ActivityMain)
                                    ((ActivityMain) mContext).toggleDrawer(true);
                                dialog.dismiss();
                                // If the intro preference holds but the tutorial check is
                                // disabled, nothing happens beyond the dismissal.
                                if (AppPreferences.getInstance(mContext).shouldShowStreetViewIntro()) {
                                    if (AppPreferences.getInstance(mContext).isTutorialCheckEnabled()) {
                                        showStreetViewIntro(location);
                                    }
                                } else {
                                    // Without the intro, the camera eases to the reported point at
                                    // zoom 11, keeping the current tilt and rotation, over 2000.
                                    TangramMapViewUtils.setCameraPositionEased(mMapController, location, 11,
                                            mMapController.getTilt(), mMapController.getRotation(), 2000, null);
                                }
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Needs an ActivityMain context: it closes the drawers, eases the camera to zoom 16 at the
     * given point and shows the demo image as a tap target that cannot be cancelled.
     */
    private void showStreetViewIntro(LngLat location) {
        ((ActivityMain) mContext).getDrawerLayout().closeDrawers();
        TangramMapViewUtils.setCameraPositionEased(mMapController,
                location, 16, mMapController.getTilt(), mMapController.getRotation(), 2000, null);
        // Raises the stored street view intro counter by one each time the intro is shown.
        AppPreferences.getInstance(mContext).setSVIntroIntValue(AppPreferences.getInstance(mContext).getSVIntroIntValue() + 1);
        if (svDemoImage != null)
            svDemoImage.setVisibility(View.VISIBLE);
        TapTargetView.showFor(
                (ActivityMain) mContext,
                TapTarget.forView(svDemoImage,
                        mContext.getString(R.string.drawer_item_street_view),
                        mContext.getString(R.string.str_street_view_intro))
                        .cancelable(false)
                        .drawShadow(true)
                        .outerCircleColor(com.telvino.R.color.app_color_greenish)
                        .dimColorInt(ContextCompat.getColor(mContext, R.color.dim_grey_background_color))
                        .titleTextSize(15)
                        .descriptionTextSize(13)
                        .transparentTarget(true)
                        .tintTarget(false),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        // ignore repeated clicks within 2 seconds
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000L) {
                            return;
                        }
                        // The time is stored only after the guard passes, so the two-second window
                        // counts from the last accepted tap.
                        mLastClickTime = SystemClock.elapsedRealtime();

                        svDemoImage.setVisibility(View.GONE);

                        // The street view screen opens at the camera position at tap time, which
                        // can differ from the point the intro moved to if the map was moved since.
                        LngLat position = mMapController.getCameraPosition().getPosition();
                       // Started for a result with request code 10002, so the result reaches
                       // ActivityMain's onActivityResult under that code.
                       Intent svScreenIntent = new Intent(mContext, ActivityStreetView.class)
                                .putExtra("key_latitude", position.latitude)
                                .putExtra("key_longitude", position.longitude)
                                .putExtra("key_type_sv_navigate", "key_sv_navigate_via_normal");

                        ((ActivityMain) mContext).startActivityForResult(svScreenIntent,
                                10002);
                    }

                    @Override
                    public void onOuterCircleClick(TapTargetView view) {
                        super.onOuterCircleClick(view);
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                    }
                });
    }

    /**
     * Offline or null-box failures are caught here and uncheck the switch, so it is not left on
     * when no check was sent.
     */
    public void checkStreetViewAvailableInArea(BoundingBoxE6 bb) {
        try {
            requestServerToCheckStreetViewAvailable(bb);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (getSwitchStreetView() != null && getSwitchStreetView().isChecked())
                getSwitchStreetView().setChecked(false);
        }
    }
}
