package lordario.libPackages.tangram.utils;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;

import androidx.fragment.app.Fragment;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.telvino.CameraPosition;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapView;
import com.telvino.SceneUpdate;

import java.util.List;

import lordario.libPackages.tangram.boundingbox.BoundingBoxE6;
import lordario.libPackages.tangram.boundingbox.TangramBoundingBox;
import lordario.libPackages.tangram.structures.PointD;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;

/** Utils for TangramMap usage */

public class TangramMapViewUtils {

    /**
     * Enable or disable TBT navigation marker locking
     * @param mapController MapController object (used for markers handling)
     * @param enabled To enable - true, otherwise false
     * @param isBicycleModePreview Flag for choosing offset value for locking
     */
    public static void enableTBTNavigationMarkerLocking(final MapController mapController, final boolean enabled, final boolean isBicycleModePreview) {
        if (enabled) {
            // The bicycle preview uses a different locking offset from the default.
            mapController.markerLockingEnable(true, isBicycleModePreview ? 80.0 : 200.5);
        } else {
            mapController.markerLockingEnable(false);
        }
    }

    /**
     * Convert location to LngLat object
     * @param location Android GPS location object to convert
     * @return LngLat object
     */
    public static LngLat getLngLatFromLocation(final Location location) {
        // Callers must handle a null result for a null location.
        if (location == null)
            return null;
        final LngLat ll = new LngLat();
        ll.set(location.getLongitude(), location.getLatitude());
        return ll;
    }

    /**
     * Load scene texture from yaml description async
     * @param context Context for work with file directories
     * @param mapController MapController object
     * @param updates Updates to be developed
     */
    public static void loadSceneFileAsync(final Context context, final MapController mapController, final List<SceneUpdate> updates) {
        if (mapController != null) {
            // An empty update list is treated like null, so the scene loads without updates.
            if (updates != null && updates.size() > 0)
                mapController.loadSceneFileAsync(AppUtils.getYamlPath(context, true), updates);
            else
                mapController.loadSceneFileAsync(AppUtils.getYamlPath(context, true));
        } else {
            CommonUtilities.log_e(TAG, "MapController not initialized");
        }
    }

    /**
     * Lock TBT navigation marker with current VP
     * @param mapController MapController object
     * @param isBycicleModePreview Is bike preview mode used
     */
    public static void lockTBTNavigationMarkerWithVP(final MapController mapController, final boolean isBycicleModePreview) {
        // The static flag stops repeated locking. It is set only when the map fragment is found,
        // so a later call retries if the fragment is missing.
        if (isTBTNavMarkerLocked) {
            CommonUtilities.log_i(TAG, "lockTBTNavigationMarkerWithVP returned");
            return;
        }
        CommonUtilities.log_i(TAG, "lockTBTNavigationMarkerWithVP called");
        Fragment mapFragment = ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
        if (mapFragment instanceof FragmentMap) {
            mapController.markerLockWithViewPort(((FragmentMap) mapFragment).getTangramLayerNavigationMarker().getNavigationMarkerId(), true, true);
            enableTBTNavigationMarkerLocking(mapController, true, isBycicleModePreview);
            isTBTNavMarkerLocked = true;
        }
    }

    /**
     * Set camera position
     * @param mapController MapController object
     * @param position Position to set
     * @param zoom Zoom level to set
     * @param tilt Tilt to set
     * @param rotation Rotation to set
     * @param onCancelableCallback Callback on setting different states
     */
    public static void setCameraPosition(final MapController mapController, final LngLat position, final float zoom,
                                         final float tilt, final float rotation, final MapController.CameraAnimationCallback onCancelableCallback) {
        if (mapController != null) {
            // Starts from the controller's current camera position, and only the fields below are
            // overwritten.
            final CameraPosition cameraPosition = mapController.getCameraPosition();
            cameraPosition.longitude = position.longitude;
            cameraPosition.latitude = position.latitude;
            cameraPosition.zoom = zoom;
            cameraPosition.tilt = tilt;
            cameraPosition.rotation = rotation;
            // With no callback, mCallback is used, which clears isCameraAnimationInProgress when
            // the fly ends.
            mapController.flyToCameraPosition(cameraPosition, onCancelableCallback == null ? mCallback : onCancelableCallback);
            CommonUtilities.log_i(TAG, "setCameraPosition: p:" + cameraPosition.getPosition().latitude + "," + cameraPosition.getPosition().longitude + "; z:" + cameraPosition.getZoom() + " t:" + cameraPosition.getTilt() + " r:" + cameraPosition.getRotation());
        }
    }

    /**
     * Set camera position
     * @param mapController MapController object
     * @param position Camera position to set
     * @param onCancelableCallback Callback on setting different states
     */
    public static void setCameraPosition(final MapController mapController, final CameraPosition position, final MapController.CameraAnimationCallback onCancelableCallback) {
        if(mapController != null) {
            // This overload ignores and never sets isCameraAnimationInProgress.
            mapController.flyToCameraPosition(position, onCancelableCallback == null ? mCallback : onCancelableCallback);
            CommonUtilities.log_i(TAG, "setCameraPosition: p:" + position.getPosition().latitude + "," + position.getPosition().longitude + "; z:" + position.getZoom() + " t:" + position.getTilt() + " r:" + position.getRotation());
        }
    }

    public static final String TAG = "TangramMapViewUtils";

    /** Whether a camera animation is running */
    public static boolean isCameraAnimationInProgress = false;

    /** Try to set camera position with animation
     * @param mapController MapController object
     * @param position Position to set
     * @param zoom Zoom level to set
     * @param tilt Tilt to set
     * @param rotation Rotation to set
     * @param duration Duration for moving to position animation
     * @param onCancelableCallback Callback on setting different states
     */
    public static void setCameraPositionEased(final MapController mapController, final LngLat position,
                                              final float zoom, final float tilt, final float rotation, final int duration,
                                              final MapController.CameraAnimationCallback onCancelableCallback) {
        // A new eased move is dropped, not queued, while the flag is set.
        if (isCameraAnimationInProgress) {
            return;
        }

        if (mapController != null) {
            try {
                final CameraPosition cameraPosition = mapController.getCameraPosition();
                cameraPosition.longitude = position.longitude;
                cameraPosition.latitude = position.latitude;
                cameraPosition.zoom = zoom;
                cameraPosition.tilt = tilt;
                cameraPosition.rotation = rotation;
                mapController.flyToCameraPosition(cameraPosition, duration, onCancelableCallback == null ? mCallback : onCancelableCallback);
                // The flag is set only after flyToCameraPosition returns, so a thrown exception
                // leaves it false. The exception is swallowed.
                isCameraAnimationInProgress = true;
                CommonUtilities.log_i(TAG, "setCameraPositionEased: p:" + cameraPosition.getPosition().latitude
                        + "," + cameraPosition.getPosition().longitude + "; z:" + cameraPosition.getZoom()
                        + " t:" + cameraPosition.getTilt() + " r:" + cameraPosition.getRotation());
            } catch (final Exception e) {
            }
        }
    }

    /**
     * Callback for setting camera position with animation
     */
    private static MapController.CameraAnimationCallback mCallback = new MapController.CameraAnimationCallback() {
        @Override
        public void onFinish() {

            // Clears the busy flag so setCameraPositionEased accepts the next move.
            isCameraAnimationInProgress = false;
        }

        @Override
        public void onCancel() {
            isCameraAnimationInProgress = false;
        }
    };

    /**Flag for locking TBT navigation marker */
    public static boolean isTBTNavMarkerLocked = false;

    /**
     * Unlock TBT marker with viewport
     * @param mapController MapController object
     */
    public static void unlockTBTNavigationMarkerWithVP(final MapController mapController) {
        // Unlocking an unlocked marker only logs and returns.
        if (!isTBTNavMarkerLocked) {
            CommonUtilities.log_i(TAG, "unlockTBTNavigationMarkerWithVP returned");
            return;
        }
        CommonUtilities.log_i(TAG, "unlockTBTNavigationMarkerWithVP called");
        Fragment mapFragment = ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
        if (mapFragment instanceof FragmentMap) {
            mapController.markerUnlockWithViewPort(((FragmentMap) mapFragment).getTangramLayerNavigationMarker().getNavigationMarkerId());
            enableTBTNavigationMarkerLocking(mapController, false, false);
            isTBTNavMarkerLocked = false;
        }
    }

    /**
     * Get camera position with bounding box of points list
     * @param points Points for bounding box
     * @param mapView MapView object
     * @param mapController MapController object
     * @return Camera position showing the bounding box
     */
    public static CameraPosition zoomToPointsBoundingBox(List<LngLat> points, MapView mapView, MapController mapController) {
        // -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double. With
        // this start the first point sets every bound. An empty list passes these extremes through
        // unchanged.
        double maxLat = -Double.MAX_VALUE;
        double minLat = Double.MAX_VALUE;
        double maxLon = -Double.MAX_VALUE;
        double minLon = Double.MAX_VALUE;

        for (LngLat lngLat :
                points) {
            if (lngLat.latitude < minLat)
                minLat = lngLat.latitude;
            if (lngLat.latitude > maxLat)
                maxLat = lngLat.latitude;
            if (lngLat.longitude < minLon)
                minLon = lngLat.longitude;
            if (lngLat.longitude > maxLon)
                maxLon = lngLat.longitude;
        }
        // Arguments go in the order maxLat, maxLon, minLat, minLon.
        BoundingBoxE6 boundingBoxE6 = new BoundingBoxE6(maxLat, maxLon, minLat, minLon);
        TangramBoundingBox tangramBoundingBox = new TangramBoundingBox(mapView, mapController);
        return tangramBoundingBox.zoomToBoundingBox(boundingBoxE6, true);
    }

    /**
     * Move camera position to make whole list of points is visible with animation
     * @param points Points to find
     * @param viewportFreeWidth Free space of viewport width
     * @param viewportFreeHeight Free space of viewport height
     * @param mapController MapController object
     */
    public static void zoomToShowRoute(final List<LngLat> points, final int viewportFreeWidth, final int viewportFreeHeight, final MapController mapController) {
        // An empty list leaves the camera unchanged.
        if (points.isEmpty()) return;

        final LngLat firstGeoPoint = points.get(0);
        final AxisAlignedBoundingBox bboxLatLon = new AxisAlignedBoundingBox();
        // Centering the zero-size box on the first point keeps the default origin out of the
        // bounds.
        bboxLatLon.setCenter(new PointD(firstGeoPoint.longitude, firstGeoPoint.latitude));
        for (final LngLat geoPoint : points) {
            bboxLatLon.expandTo(geoPoint.longitude, geoPoint.latitude);
        }
        final double WIDTH_SCALE_FACTOR = 1.4;
        final double HEIGHT_SCALE_FACTOR = 1.4;


        // Grows each side around the same center, e.g. a width of 0.01 becomes 0.014, a 20% margin
        // on each side.
        bboxLatLon.setWidth(bboxLatLon.getWidth() * WIDTH_SCALE_FACTOR);
        bboxLatLon.setHeight(bboxLatLon.getHeight() * HEIGHT_SCALE_FACTOR);

        // n is always 0, so the visible area starts at the top of the screen.
        final double n = viewportFreeHeight * 0.0;

        final LngLat topLeft = mapController.screenPositionToLngLat(new PointF(0, (float) n));
        // Only the top 85% of the free height counts as visible area.
        final LngLat bottomRight = mapController.screenPositionToLngLat(new PointF(viewportFreeWidth, (float) (viewportFreeHeight * 0.85)));

        // Each factor is the box span divided by the visible span in degrees. A value above 1
        // means the box is larger than the current view.
        final double heightFactor = bboxLatLon.getHeight() / Math.abs(bottomRight.latitude - topLeft.latitude);
        final double widthFactor = bboxLatLon.getWidth() / Math.abs(bottomRight.longitude - topLeft.longitude);
        final double log2 = Math.log(2);

        final double x = Math.max(widthFactor, heightFactor);
        // One zoom level doubles the scale, so the change is -log2(x). For example, x = 4 gives -2
        // levels and x = 0.5 gives +1. Taking the larger factor makes both dimensions fit.
        final double scaleLevel = -Math.log(x) / log2;
        float zoomLevel = mapController.getCameraPosition().getZoom() + (float) scaleLevel;
        final CameraPosition cameraPosition = mapController.getCameraPosition();
        cameraPosition.longitude = bboxLatLon.getCenter().x;
        cameraPosition.latitude = bboxLatLon.getCenter().y;
        // The extra -1 zooms out one more level, which halves the scale.
        cameraPosition.zoom = zoomLevel - 1.0f;
        cameraPosition.tilt = 0.0f;
        // Only the center and zoom are carried over; tilt and rotation go in as 0. The move is
        // skipped if another eased animation is running.
        setCameraPositionEased(mapController, new LngLat(bboxLatLon.getCenter().x, bboxLatLon.getCenter().y),
                cameraPosition.zoom, 0, 0, 750, null);
    }
}
