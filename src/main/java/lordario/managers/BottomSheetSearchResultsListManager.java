/*
 * Builds a bottom sheet over a CoordinatorLayout that lists map search results, and keeps the
 * sheet's state in step with a UserMapSearchResultListActivity data object.
 * createAndShowBottomSheet removes any earlier sheet, inflates a new one with its own
 * BottomSheetBehavior, and then groups the places by category into a tabbed ViewPager. This class
 * is the behavior's callback, so each state change goes to the view animator and is written back
 * into the data object. mViewSheet, mViewHelper and mDataObject are set together on show and
 * cleared together by removeBottomSheet. dispose must come last, because it drops the context.
 */
package lordario.managers;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Stack;

import lordario.adapters.PagerAdapterSearchResult;
import lordario.helper.SearchedItemLogHelper;
import lordario.structures.app.Place;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.structures.userActivities.UserMapSearchResultListActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.GoogleAnalyticsUtils;
import lordario.views.viewAnimators.ViewAnimatorSlidingPanelList;
import lordario.views.viewHelpers.ViewHelperSlidingPanelList;

public class BottomSheetSearchResultsListManager extends BottomSheetBehavior.BottomSheetCallback implements
		View.OnClickListener {
	/**
	 * Page size for the load-more logic in onClickLoadMoreViewTasks.
	 */
	public final static int NUMBER_OF_ITEMS_TO_LOAD = 10;

	private Context mContext;
	private View mViewSheet;
	private CoordinatorLayout mParentSheet;

	private ViewAnimatorSlidingPanelList mViewAnimator;
	private ViewHelperSlidingPanelList mViewHelper;

	/**
	 * Holds the previous state, because the behavior callback only reports the new one and the
	 * animator needs both.
	 */
	private int mLastState = BottomSheetBehavior.STATE_COLLAPSED;

	private UserMapSearchResultListActivity mDataObject;

	/**
	 * The hideability the caller asked for, restored by setBottomSheetState after it hides the
	 * sheet.
	 */
	private boolean mHideable = false;

	public BottomSheetSearchResultsListManager(Context context) {
		this.mContext = context;
	}

	public void createAndShowBottomSheet(CoordinatorLayout parentSheet, UserMapSearchResultListActivity dataObject,
	                                     boolean isHideable) {
		// The screen view is sent before the null check, so it is logged even when nothing is
		// shown.
		GoogleAnalyticsUtils.getInstance().sendScreenViewedName("SearchResultsBottomSheetList");

		if (parentSheet == null || dataObject == null) {
			return;
		}

		this.mParentSheet = parentSheet;
		this.mHideable = isHideable;

		// Any sheet that is already attached is detached first, so repeated calls never stack
		// sheets in the parent.
		removeBottomSheet();

		// set after removal, which clears the data object
		this.mDataObject = dataObject;

		createAndAddSheetView(parentSheet, dataObject, isHideable);

		mViewHelper = new ViewHelperSlidingPanelList(mContext, dataObject);
		mViewAnimator = new ViewAnimatorSlidingPanelList(mViewHelper);

		mViewHelper.setViews(dataObject);

		// The results-count label toggles the sheet only when the helper has built an adapter.
		if (mViewHelper.mAdapter != null) {
			mViewHelper.mTextViewResultsCount.setOnClickListener(this);
		}

		// Passes the data object's own list, so the "All" tab and the per-category grouping read
		// the same places.
		categoriesWiseSearch(dataObject.getListSearchedPlaces());
	}

	private void createAndAddSheetView(CoordinatorLayout view, UserMapSearchResultListActivity dataObject,
	                                   boolean isHideable) {
		if (mContext == null || view == null) {
			return;
		}

		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root gives no layout params, so full-size CoordinatorLayout params
		// carrying the behavior are attached by hand below.
		mViewSheet = layoutInflater.inflate(R.layout.layout_bottom_sheet_search_results_list, null);
		CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		BottomSheetBehavior<View> behavior = new BottomSheetBehavior<>();
		// When collapsed, the sheet shows one third of the screen height.
		behavior.setPeekHeight(CommonUtilities.getScreenOneThirdHeight(mContext));
		behavior.setHideable(isHideable);
		// Starts in the state stored in the data object, so a restored list reopens expanded or
		// collapsed as it was left.
		behavior.setState(dataObject.getBottomSheetState());
		behavior.addBottomSheetCallback(this);
		layoutParams.setBehavior(behavior);
		mViewSheet.setLayoutParams(layoutParams);
		view.addView(mViewSheet);
	}

	public void dispose() {
		removeBottomSheet();

		mParentSheet = null;
		mContext = null;
	}

	public void removeBottomSheet() {
		if (mViewSheet != null) {
			// Nothing is cleared unless a parent is known. mLastState goes back to collapsed so
			// the next sheet's first transition is measured from collapsed.
			if (mParentSheet != null) {
				mParentSheet.removeView(mViewSheet);
				mViewSheet = null;
				mViewHelper = null;
				mDataObject = null;
				mLastState = BottomSheetBehavior.STATE_COLLAPSED;
			}
		}
	}

	public boolean isHideable() {
		return mHideable;
	}

	public void setBottomSheetState(int state) {
		if (mViewSheet == null) {
			return;
		}
		// The behavior does not accept STATE_HIDDEN unless it is hideable, so hideability is
		// switched on just for this call.
		if (state == BottomSheetBehavior.STATE_HIDDEN) {
			if (!isBottomSheetHideable()) {
				setBottomSheetHideable(true);
			}
		}
		BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(mViewSheet);
		bottomSheetBehavior.setState(state);

		// Puts back the hideability chosen at creation, so a sheet that is not hideable cannot be
		// dragged away after a programmatic hide.
		setBottomSheetHideable(mHideable);
	}

	public int getBottomSheetState() {
		if (mViewSheet == null) {
			// With no sheet attached, collapsed is reported as the default.
			return BottomSheetBehavior.STATE_COLLAPSED;
		}
		return BottomSheetBehavior.from(mViewSheet).getState();
	}

	private void setBottomSheetHideable(boolean hideable) {
		if (mViewSheet == null) {
			return;
		}
		BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(mViewSheet);
		bottomSheetBehavior.setHideable(hideable);
	}

	private boolean isBottomSheetHideable() {
		// Throws a NullPointerException with this message when no sheet exists, so callers check
		// mViewSheet first.
		Objects.requireNonNull(mViewSheet, "Sheet view's instance is null");
		BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(mViewSheet);
		return bottomSheetBehavior.isHideable();
	}

	@Override
	public void onSlide(@NonNull View bottomSheet, float slideOffset) {

	}

	@Override
	public void onStateChanged(@NonNull View bottomSheet, int newState) {
		// The animator receives the old and new states, so it can animate the transition between
		// them.
		if (mViewAnimator != null) {
			mViewAnimator.callStateChangeForListActivity(mLastState, newState);
		}
		mLastState = newState;

		// Stores the state in the data object, which is later used as the initial state when the
		// sheet is recreated.
		mDataObject.setBottomSheetState(newState);
	}

	@Override
	public void onClick(View v) {
		// Clicks within 1500 ms of the last accepted click are ignored. elapsedRealtime is
		// monotonic, so wall-clock changes don't affect this.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		if (v.getId() == R.id.tv_sliding_panel_search_list_results_count) {
			BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(mViewSheet);
			// Collapsed goes to expanded. Every other state, including dragging or settling, goes
			// to collapsed.
			if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			} else {
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			}
		}
	}

	/**
	 * Appends up to {@link #NUMBER_OF_ITEMS_TO_LOAD} more items from the current dataset into the adapter's
	 * dataset and removes the footer view once the end is reached.
	 *
	 * @param viewHelper    valid viewHelper's instance
	 * @param searchedItems valid searchedItems list
	 */
	private void onClickLoadMoreViewTasks(ViewHelperSlidingPanelList viewHelper,
	                                      ArrayList<Place> searchedItems) {
		// For example, an adapter holding 11 items gives start 10 and end 20. With 15 search
		// results, end is clamped to 14, subList(10, 14) appends 4 places, and the footer is
		// removed because end equals the last index.
		int start = viewHelper.mAdapter.getDataset().size() - 1;
		int end = start + NUMBER_OF_ITEMS_TO_LOAD;

		if (end >= searchedItems.size() - 1) {
			end = searchedItems.size() - 1;
		}

		if (end <= searchedItems.size() - 1) {
			ArrayList<Place> nextSearchedItems = new ArrayList<Place>();
			nextSearchedItems.addAll(searchedItems.subList(start, end));
			viewHelper.mAdapter.appendDataset(nextSearchedItems);

			if (end == searchedItems.size() - 1) {
				mViewHelper.mAdapter.removeFooterView();
			}
		} else {
			if (mViewHelper.mAdapter != null) {
				mViewHelper.mAdapter.removeFooterView();
			}
		}
	}

	/**
	 * Returns the first place whose id matches ignoring case. Returns null when the id or the list
	 * is null, or when nothing matches.
	 */
	public Place getPlaceForId(String placeId) {
		if (placeId == null || getDataObject() == null || getDataObject().getListSearchedPlaces() == null) {
			return null;
		}
		int index = -1;
		for (int i = 0; i < getDataObject().getListSearchedPlaces().size(); i++) {
			Place dataObject = getDataObject().getListSearchedPlaces().get(i);
			if (dataObject.getId().equalsIgnoreCase(placeId)) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			return getDataObject().getListSearchedPlaces().get(index);
		}
		return null;
	}

	private void showItemDetail(ViewHelperSlidingPanelList viewHelper, int position) {
		if (viewHelper == null) {
			String errorMsg = "showItemDetail(): " + mContext.getString(R.string.str_object_is_null);
			CommonUtilities.log_e(TAG, errorMsg);
			return;
		}

		if (mDataObject == null || mDataObject.getListSearchedPlaces() == null) {
			String errorMsg = "showItemDetail(): " + mContext.getString(R.string.str_dataset_is_null);
			CommonUtilities.log_e(TAG, errorMsg);
			return;
		}

		if (mDataObject.getListSearchedPlaces().size() <= 0) {
			String errorMsg = "showItemDetail(): " + mContext.getString(R.string.str_dataset_has_no_items);
			CommonUtilities.log_e(TAG, errorMsg);
			return;
		}

		// The three checks above log through the context and return. Past them, the position
		// indexes the helper's list activity, not mDataObject.
		UserMapSearchResultListActivity listActivity = viewHelper.getUserMapSearchResultListActivity();
		// The list entry on top of the navigation stack is updated before the detail is opened, so
		// going back restores the sheet state and scroll position.
		updateSearchListStackEntry(position, viewHelper.getUserMapSearchResultListActivity());

		Place place = listActivity.getListSearchedPlaces().get(position);
		// Records the tapped place as recently searched, stamped with the current time.
		MyApplication.getInstance().getDatabaseHandler().insertOrUpdateRecentlySearchedPlaceByConstraints(
				place, DateTimeUtils.getCurrentTimeStamp());

		UserMapSearchResultDetailActivity userMapSearchResultDetailActivity = new UserMapSearchResultDetailActivity();

		userMapSearchResultDetailActivity.setPlace(listActivity.getListSearchedPlaces().get(position));
		userMapSearchResultDetailActivity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
		userMapSearchResultDetailActivity.setTitle(listActivity.getListSearchedPlaces().get(position).getName());
		((ActivityMain) mContext).onSearchResultDetailForMapView(userMapSearchResultDetailActivity);

		if (viewHelper.getUserMapSearchResultListActivity() != null) {
			SearchedItemLogHelper searchedItemLogHelper = new SearchedItemLogHelper(mContext);
			// Send request to server with search query and selected item id
			searchedItemLogHelper.requestServerForSearchedItemLog(listActivity.getListSearchedPlaces().get(position).getId(), viewHelper.getUserMapSearchResultListActivity().getQueryText());
		}
	}

	/**
	 * Only acts when the top of the ActivityMain navigation stack is a search-result list. That
	 * entry gets the current sheet state, the given places and the position as its scroll value.
	 */
	public void updateSearchListStackEntry(int position, UserMapSearchResultListActivity activity) {
		if (activity == null) {
			return;
		}

		Stack<BaseUserActivity> userActivityStack = ActivityMain.getUserActivityNavigator()
		                                      .getUserActivityStack();

		if (userActivityStack == null) {
			return;
		}

		if (!(userActivityStack.get(userActivityStack.size() - 1) instanceof UserMapSearchResultListActivity)) {
			return;
		}

		UserMapSearchResultListActivity listActivity = (UserMapSearchResultListActivity) userActivityStack.get(
				userActivityStack.size() - 1);

		listActivity.setBottomSheetState(getBottomSheetState())
		            .setListSearchedPlaces(activity.getListSearchedPlaces())
		            .setListScrollValue(position);
	}

	public UserMapSearchResultListActivity getDataObject() {
		return mDataObject;
	}

	public void categoriesWiseSearch(ArrayList<Place> searchedItems) {
		try {
			// A LinkedHashMap keeps tab order: "All" first, then categories in the order they
			// first appear. For example, places A(food), B(""), C(food) give All:[A,B,C],
			// food:[A,C], MISC:[B].
			LinkedHashMap<String, ArrayList<Place>> categoryWiseSearchedItems = new LinkedHashMap<>();

			if (mDataObject.getListSearchedPlaces() != null) {
				categoryWiseSearchedItems.put("All", searchedItems);
				for (Place searchedItem : mDataObject.getListSearchedPlaces()) {
					// Empty category names are rewritten to "MISC" on the Place itself, so the
					// change persists in the data object.
					if (searchedItem.getCategoryName().equals("")) {
						searchedItem.setCategoryName("MISC");
					}

					ArrayList<Place> categoryWiseSearchedItem = categoryWiseSearchedItems.get(searchedItem.getCategoryName());

					if (categoryWiseSearchedItem == null) {
						categoryWiseSearchedItem = new ArrayList<>();
						categoryWiseSearchedItems.put(searchedItem.getCategoryName(), categoryWiseSearchedItem);
					}

					categoryWiseSearchedItem.add(searchedItem);
				}
				// One page of result cards per category, in the map fragment that holds the sheet.
				mViewHelper.viewPager.setAdapter(new PagerAdapterSearchResult(FragmentManager.findFragment(mViewHelper.viewPager).getChildFragmentManager(), searchedItems, categoryWiseSearchedItems));
				mViewHelper.tabLayout.setupWithViewPager(mViewHelper.viewPager);
			}
		} catch (Exception e) {
			// Any exception is only logged, which leaves the pager without an adapter and the tabs
			// unset.
			CommonUtilities.log_e(TAG, "categoriesWiseSearch(): " + e.getMessage());
		}
	}

	private static final String TAG = BottomSheetSearchResultsListManager.class.getSimpleName();

	/**
	 * Time of the last accepted click, in elapsedRealtime milliseconds.
	 */
	private long mLastClickTime = 0;

}
