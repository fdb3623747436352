/*
 * Shows the stored notifications for the current user in a list whose items respond to swipe and
 * drag through an item touch helper. onCreateView inflates and wires the layout. onViewCreated
 * then sets the toolbar and loads the list from the database, so methods that touch the list or
 * the empty-state panel need the view to exist first. New notifications can be pushed in later
 * through notifyDatasetChanged, which hides the empty-state panel and scrolls to the top.
 */
package com.miratix.tplmaps;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lordario.adapters.RVAdapterNotifications;
import lordario.databases.DatabaseHandler;
import lordario.helper.SimpleItemTouchHelperCallback;
import lordario.managers.ToolbarManager;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Notification;
import lordario.structures.app.ToolbarProperties;

@SuppressWarnings("ALL")
public class FragmentNotifications extends BaseFragment {

	public static final String TAG = FragmentNotifications.class.getSimpleName();
	private ViewGroup mContainer;
	private LayoutInflater mInflater;
	private RelativeLayout emptyStateView = null;
	private View mView;
	public TextView toolbar_title;
	public ImageView iv_back;
	public LinearLayout no_noti;

	private RecyclerView rvNotifications;
	private RVAdapterNotifications mRVAdapterNotifications;


	/**
	 * Null until onViewCreated has built the adapter.
	 */
	public RVAdapterNotifications getListAdapterNotifications() {
		return mRVAdapterNotifications;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mContainer = container;

		mView = inflater.inflate(R.layout.fragment_notification, container, false);
		initViews(mView);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setAndUpdateToolbar(requireActivity(), new ToolbarProperties()
				.setDrawerIcon(false)
				.setToolbarTitle(requireContext().getString(R.string.notifications))
				.setToolbarState(ToolbarManager.ToolBarMapState.NONE), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);

		// The -1 argument and the user id from preferences go straight to the database query, and
		// the resulting list is handed to the adapter.
		populateListNotifications(DatabaseHandler.getInstance(requireContext()).getAllNotifications(requireContext(), -1,
				AppPreferences.getInstance(requireContext()).getUserId()));
	}

	/**
	 * rvNotifications must already be set, so this works only after onCreateView. The adapter
	 * check skips the add when this is called before onViewCreated.
	 */
	public void notifyDatasetChanged(Notification notification) {
		hideEmptyStateView();
		if (mRVAdapterNotifications != null) {
			mRVAdapterNotifications.add(notification);
		}
		rvNotifications.smoothScrollToPosition(0);
	}

	private View getEmptyStateView() {
		// attachToRoot is false, so the inflated view is not added to mContainer.
		return mInflater.inflate(R.layout.layout_list_empty_state, mContainer, false);
	}

	private void hideEmptyStateView() {
		no_noti.setVisibility(View.GONE);
	}

	public void setEmptyStateLayout() {
		no_noti.setVisibility(View.VISIBLE);
	}

	private View initViews(View view) {

		toolbar_title = view.findViewById(R.id.toolbar_title);
		iv_back = view.findViewById(R.id.iv_back);
		no_noti = view.findViewById(R.id.no_noti);
		rvNotifications = view.findViewById(R.id.recycler_view_favorite_places);
		// Adds the 10dp margin dimension above and below the list content.
		rvNotifications.setPadding(0, (int) requireContext().getResources().getDimension(R.dimen.margin_dp_10),
				0, (int) requireContext().getResources().getDimension(R.dimen.margin_dp_10));

		// Pull-to-refresh is turned off, and the progress bar and no-internet panel are hidden;
		// this screen loads only from the database.
		View swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_favorite_places);
		swipeRefreshLayout.setEnabled(false);


		View progressBar = view.findViewById(R.id.pb_fragment_user_places);
		progressBar.setVisibility(View.GONE);

		View relativeLayout = view.findViewById(R.id.rl_fragment_user_places_no_internet);
		relativeLayout.setVisibility(View.GONE);

		iv_back.setOnClickListener(v -> {
			// Back pops the current entry from the shared navigator in ActivityMain.
			ActivityMain.mUserActivityNavigator.popUserActivity();
		});

		return view;
	}

	private void populateListNotifications(ArrayList<Notification> listNotifications) {

		// This only shows the empty panel and never hides it, so a non-empty list relies on the
		// panel's visibility as set in the layout.
		if (listNotifications.size() == 0) {
			setEmptyStateLayout();
		}

		rvNotifications.setLayoutManager(new LinearLayoutManager(requireActivity()));
		rvNotifications.setHasFixedSize(true);

		mRVAdapterNotifications = new RVAdapterNotifications(requireContext(), listNotifications, rvNotifications);
		rvNotifications.setAdapter(mRVAdapterNotifications);

		// Swipe and drag events from the helper reach the adapter through this callback.
		SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mRVAdapterNotifications);
		ItemTouchHelper helper = new ItemTouchHelper(callback);
		helper.attachToRecyclerView(rvNotifications);
	}

	/**
	 * @see androidx.fragment.app.Fragment#onConfigurationChanged(Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-shows the empty panel only when emptyStateView is non-null.
		if (emptyStateView != null) {
			setEmptyStateLayout();
		}
	}
}
