/*
 * State of a search result list over the map: the places found, the bottom sheet state, the list
 * scroll position, toolbar settings and the query text. setBottomSheetState and
 * setListSearchedPlaces return this so calls can chain.
 */
package lordario.structures.userActivities;

import java.util.ArrayList;

import lordario.structures.app.Place;
import lordario.structures.app.ToolbarProperties;

/**
 * Common structure for user activities related to search result list
 */

public class UserMapSearchResultListActivity extends BaseUserMapActivity {

    private ArrayList<Place> mListSearchedPlaces;
    private int mBottomSheetState;
    private int mListScrollValue;
    private ToolbarProperties mToolbarProperties;
    private String queryText;

    /**
     * The base constructor has already run resetValues through dynamic dispatch, and it runs again
     * below, so the place list ends as a fresh empty list.
     */
    public UserMapSearchResultListActivity() {
        mListSearchedPlaces = new ArrayList<>();
        resetValues();
    }

    public int getBottomSheetState() {
        return mBottomSheetState;
    }

    public int getListScrollValue() {
        return mListScrollValue;
    }

    public ArrayList<Place> getListSearchedPlaces() {
        return mListSearchedPlaces;
    }

    public String getQueryText() {
        return queryText;
    }

    public ToolbarProperties getToolbar() {
        return mToolbarProperties;
    }

    @Override
    public void resetValues() {
        mListSearchedPlaces = new ArrayList<>();
        mListScrollValue = -1;
        mToolbarProperties = null;
        queryText = "";
    }

    public UserMapSearchResultListActivity setBottomSheetState(int sheetState) {
        mBottomSheetState = sheetState;
        return this;
    }

    public void setListScrollValue(int listScrollValue) {
        mListScrollValue = listScrollValue;
    }

    public UserMapSearchResultListActivity
    setListSearchedPlaces(ArrayList<Place> listSearchedPlaces) {
        // Stores the given list itself, so edits the caller makes afterwards appear here too.
        mListSearchedPlaces = listSearchedPlaces;
        return this;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public void setToolbar(ToolbarProperties toolbar) {
        mToolbarProperties = toolbar;
    }
}
