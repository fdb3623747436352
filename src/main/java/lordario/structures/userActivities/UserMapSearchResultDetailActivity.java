/*
 * Map activity for one place's detail view: the Place, toolbar settings, bottom sheet state, a
 * title, and whether the view was opened from a deep link.
 */
package lordario.structures.userActivities;

import lordario.structures.app.Place;
import lordario.structures.app.ToolbarProperties;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class UserMapSearchResultDetailActivity extends BaseUserMapActivity {

    private boolean fromDeepLink;

    private Place mPlace;

    private ToolbarProperties mToolbarProperties;
    private int mBottomSheetState;
    private String title;

    public UserMapSearchResultDetailActivity() {
        // Runs after the base constructor, whose resetValues call has already cleared the place
        // and collapsed the sheet.
        fromDeepLink = false;
        resetValues();
    }

    public Place getPlace() {
        return mPlace;
    }

    public ToolbarProperties getToolbar() {
        return mToolbarProperties;
    }

    public boolean isFromDeepLink() {
        return fromDeepLink;
    }

    @Override
    public void resetValues() {
        // Drops the place and puts the sheet back to BottomSheetBehavior.STATE_COLLAPSED, but
        // keeps the toolbar, title and deep-link flag.
        mPlace = null;
        mBottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    }

    public void setBottomSheetState(int sheetState) {
        mBottomSheetState = sheetState;
    }

    public void setFromDeepLink(boolean fromDeepLink) {
        this.fromDeepLink = fromDeepLink;
    }

    public void setPlace(Place place) {
        mPlace = place;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToolbar(ToolbarProperties toolbar) {
        mToolbarProperties = toolbar;
    }
}
