/*
 * Keeps the map view of a user activity: zoom level, orientation and bounding box. The constructor
 * calls resetValues, which subclasses override, so a subclass's version runs before that
 * subclass's own constructor body. setBaseUserMapActivity copies the view from another instance
 * through private getters, which works because both objects are of this class.
 */
package lordario.structures.userActivities;

import lordario.libPackages.tangram.boundingbox.BoundingBoxE6;
import lordario.utils.CommonUtilities;

public class BaseUserMapActivity extends BaseUserActivity {
    private static final String TAG = "BaseUserMapActivity";


    private float mMapZoomLevel;
    private float mMapOrientation;
    private BoundingBoxE6 mMapBoundingBoxE6;

    public BaseUserMapActivity() {
        resetValues();
    }

    private BoundingBoxE6 getMapBoundingBoxE6() {
        return mMapBoundingBoxE6;
    }

    private float getMapOrientation() {
        return mMapOrientation;
    }

    private float getMapZoomLevel() {
        return mMapZoomLevel;
    }

    private void setMapBoundingBoxE6(BoundingBoxE6 mapBoundingBoxE6) {
        mMapBoundingBoxE6 = mapBoundingBoxE6;
    }

    /**
     * Only zoom and orientation go back to 0; the bounding box is left as it is.
     */
    public void resetValues() {
        mMapZoomLevel = 0;
        mMapOrientation = 0;
    }

    public void setBaseUserMapActivity(BaseUserMapActivity baseUserMapActivity) {
        // A null source is logged and ignored, so the current values stay unchanged.
        if (baseUserMapActivity == null) {
            CommonUtilities.log_e(TAG, "::setBaseUserMapActivity(): baseUserMapActivity is null");
            return;
        }
        setMapZoomLevel(baseUserMapActivity.getMapZoomLevel());
        setMapOrientation(baseUserMapActivity.getMapOrientation());
        // Copies the reference, so both instances then share one BoundingBoxE6.
        setMapBoundingBoxE6(baseUserMapActivity.getMapBoundingBoxE6());
    }

    public void setMapOrientation(float mapOrientation) {
        mMapOrientation = mapOrientation;
    }

    public void setMapZoomLevel(float mapZoomLevel) {
        mMapZoomLevel = mapZoomLevel;
    }
}
