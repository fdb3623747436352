package lordario.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.miratix.tplmaps.ActivityMain;
import com.telvino.R;

import java.util.HashMap;
import java.util.Map;

import lordario.structures.app.ToolbarProperties;
import lordario.utils.CommonUtilities;

/**
 * Purpose of this class is to hold all toolbars which are being used in any activity
 */

public class ToolbarManager {

	/**
	 * Holds one toolbar per ToolBarType and, unless the context is ActivityMain, only stores
	 * toolbars without driving the drawer or menu.
	 */
	private static final String TAG = ToolbarManager.class.getSimpleName();

	private static ToolbarManager mInstance;

	/**
	 * Keyed by type. Adding a toolbar under a type already present replaces the earlier toolbar.
	 */
	private final HashMap<ToolBarType, Toolbar> toolbars = new HashMap<>();

	// Current Toolbar properties
	private ToolbarProperties currentToolBarProperties;

	private final Context mContext;

	private ToolbarManager(Context context) {
		mContext = context;
	}

	/**
	 * get ActivityMain instance from Context
	 *
	 * @return Instance of ActivityMain
	 */
	private ActivityMain getActivityMainFromContext() {
		ActivityMain activityMain = null;

		// Every drawer, menu and navigation action below does nothing when the context is not
		// ActivityMain.
		if (mContext instanceof ActivityMain) {
			activityMain = (ActivityMain) mContext;
		}

		return activityMain;
	}

	/**
	 * get the ToolbarManager Class Instance
	 *
	 * @param context Context to initialise ToolbarManager Class
	 * @return Return
	 */
	public static ToolbarManager getInstance(Context context) {
		// Only the first call's context is kept; later contexts are ignored until removeInstance
		// clears the singleton.
		if (mInstance == null) {
			mInstance = new ToolbarManager(context);
		}

		return mInstance;
	}

	/**
	 * get ToolbarType based on passed Toolbar Object
	 * If instance is found its type is returned
	 * If instance is not found null is returned
	 *
	 * @param toolbar Toolbar instance
	 * @return ToolbarTag
	 */
	private ToolBarType getToolbarType(Toolbar toolbar) {
		ToolBarType tType = null;
		// Matches by reference, not equals. If one toolbar is stored under several types, the one
		// returned depends on HashMap order.
		for (Map.Entry<ToolBarType, Toolbar> entry : toolbars.entrySet()) {
			ToolBarType tag = entry.getKey();
			Toolbar tlBar = entry.getValue();
			if (tlBar == toolbar) {
				tType = tag;
			}
		}

		return tType;
	}

	/**
	 * Remove the ToolbarManager instance
	 */
	public static void removeInstance() {
		// The next getInstance builds a fresh manager with an empty toolbar map and no current
		// properties.
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * Turn on or Turn off Toolbar DrawerIcon
	 *
	 * @param isDrawerIcon True if drawer icon needs to be set
	 */
	private void updateToolbarDrawerIcon(boolean isDrawerIcon, ToolBarType toolBarType) {
		Toolbar toolbar = getToolbar(toolBarType);

		if (toolbar == null)
			return;

		if (getActivityMainFromContext() != null) {
			// Enabling only turns the drawer indicator on. The black title and back arrow are set
			// only when disabling, and enabling does not undo them.
			if (isDrawerIcon) {
				getActivityMainFromContext().getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
			} else {
				getActivityMainFromContext().getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
				toolbar.setTitleTextColor(mContext.getResources().getColor(R.color.black));
				toolbar.setNavigationIcon(com.miratix.tplmaps.R.drawable.ic_arrow_back_black);
			}
		}
	}

	/**
	 * Update Toolbar title at run time based on upcoming context
	 *
	 * @param title Title should have legit string value
	 */
	private void updateToolbarTitle(String title, ToolBarType tTag) {
		Toolbar toolbar = getToolbar(tTag);

		if (toolbar == null)
			return;
		toolbar.setTitle(title);
		toolbar.postInvalidate();
	}

	/**
	 * Add Toolbar to ToolbarManager
	 *
	 * @param tlBar Toolbar object
	 * @param menu  Menu inflated for Toolbar
	 * @param ttag  Toolbar Tag
	 */
	public void addToolBar(Toolbar tlBar, int menu, ToolBarType ttag) {

		// A null toolbar is still stored under the tag, so getToolbar returns null for that type
		// afterwards.
		if (tlBar != null) {
			tlBar.inflateMenu(menu);
		}

		if (getActivityMainFromContext() != null) {
			// Asks the activity to rebuild its options menu after the toolbar menu is inflated.
			getActivityMainFromContext().invalidateOptionsMenu();
		}

		toolbars.put(ttag, tlBar);
	}

	/**
	 * Get the current displayed toolbarProperties
	 *
	 * @return Toolbar Properties
	 */
	public ToolbarProperties getCurrentToolBarProperties() {
		return currentToolBarProperties;
	}

	/**
	 * Get currently visible Toolbar
	 *
	 * @return Toolbar
	 */
	public Toolbar getCurrentVisibleToolbar() {
		Toolbar toolbar = null;
		// Returns null when none is shown. If several are shown, the last in HashMap order wins.
		// isShown also needs every ancestor to be visible.
		for (Map.Entry<ToolBarType, Toolbar> entry : toolbars.entrySet()) {
			Toolbar value = entry.getValue();
			if (value.isShown()) {
				toolbar = value;
			}
		}

		return toolbar;
	}

	/**
	 * Get Toolbar instance based on Toolbar Tag
	 *
	 * @param tag ETlBarTag
	 * @return Toolbar if found or null if not found
	 */
	public Toolbar getToolbar(ToolBarType tag) {
		return toolbars.get(tag);
	}

	/**
	 * Hide all the Toolbars except the one corresponding for the passed Tag
	 *
	 * @param tag Tag for the visible Toolbar
	 */
	public void hideAllToolbarsExceptTag(ToolBarType tag) {
		for (Map.Entry<ToolBarType, Toolbar> entry : toolbars.entrySet()) {
			ToolBarType toolbarType = entry.getKey();
			Toolbar toolbar = entry.getValue();
			// A tag with no stored toolbar leaves every toolbar GONE.
			if (toolbarType == tag) {
				toolbar.setVisibility(View.VISIBLE);
			} else {
				toolbar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Method to Hide the layout
	 *
	 * @param view The view object whose visibility has to be removed
	 */
	public void hideLayout(final View view) {
		Animation slideUp = AnimationUtils.loadAnimation(mContext, com.miratix.tplmaps.R.anim.toolbar_slide_up);
		view.startAnimation(slideUp);
		slideUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clears the finished animation before setting GONE so the view keeps no leftover
				// animated state.
				view.clearAnimation();
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Method to hide the Toolbar
	 *
	 * @param toolBarTag        Toolbar Tag
	 * @param animationDuration Animation duration
	 */
	public void hideToolBar(ToolBarType toolBarTag, long animationDuration) {
		ViewGroup toolbar = getToolbar(toolBarTag);

		if (toolbar == null)
			return;

		// Animates the toolbar's parent, not the toolbar itself.
		final View toolBarToHide = (View) toolbar.getParent();

		if (toolBarToHide instanceof AppBarLayout) {
			// Moves the AppBarLayout above the screen by its height plus 25 px, e.g. height 56
			// gives y = -81. It stays VISIBLE, only off screen. showToolBar moves it back to y =
			// 0.
			toolBarToHide.animate()
					.setDuration(mContext.getResources()
							.getInteger(android.R.integer.config_shortAnimTime))
					.y(-(toolBarToHide.getHeight() + 25))
					.start();
		} else {
			Animation slideUp = AnimationUtils.loadAnimation(mContext, com.miratix.tplmaps.R.anim.toolbar_slide_up);
			toolBarToHide.startAnimation(slideUp);
			slideUp.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					toolBarToHide.clearAnimation();
					toolBarToHide.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	/**
	 * Handle Navigation press
	 *
	 * @param v     Return view clicked
	 * @param tlBar Toolbar Object
	 */
	public void onNavigationClick(View v, Toolbar tlBar) {
		if (getActivityMainFromContext() != null) {

			if (getActivityMainFromContext().getActionBarDrawerToggle().isDrawerIndicatorEnabled()) {
				// Preventing multiple clicks, using threshold of 1 second
				if (SystemClock.elapsedRealtime() - ActivityMain.mLastClickTime < 1000) {
					return;
				}
				ActivityMain.mLastClickTime = SystemClock.elapsedRealtime();
				getActivityMainFromContext().toggleDrawer(false);
			} else {
				getActivityMainFromContext().onBackPressed();
			}
		}
	}

	/**
	 * Method to show the layout
	 *
	 * @param view The view object on which the animation to show the view has to
	 *             be applied
	 */
	public void showLayout(final View view) {
		Animation slideDown = AnimationUtils.loadAnimation(mContext, com.miratix.tplmaps.R.anim.toolbar_slide_down);
		view.startAnimation(slideDown);
		slideDown.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Method to show the Toolbar
	 *
	 * @param toolBarTag        Toolbar Tag
	 * @param animationDuration Animation duration
	 */
	public void showToolBar(ToolBarType toolBarTag, long animationDuration) {
		ViewGroup toolbar = getToolbar(toolBarTag);

		if (toolbar == null)
			return;

		// The toolbar is made VISIBLE first, so a toolbar hidden by hideAllToolbarsExceptTag
		// reappears along with its parent.
		toolbar.setVisibility(View.VISIBLE);
		final View customView = (View) toolbar.getParent();

		if (customView instanceof AppBarLayout) {
			customView.animate()
					.setDuration(mContext.getResources()
							.getInteger(android.R.integer.config_mediumAnimTime))
					.y(0)
					.start();
		} else {
			final Animation slideDown = AnimationUtils.loadAnimation(mContext, com.miratix.tplmaps.R.anim.toolbar_slide_down);
			customView.startAnimation(slideDown);
			slideDown.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					customView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	/**
	 * Method to transition between the screen based on current toolbar state
	 *
	 * @param fromToolBarType From which tool bar
	 * @param toToolBarType   To which tool bar
	 */
	public void toolbarTransition(ToolBarType fromToolBarType, ToolBarType toToolBarType) {
		// Both types must already be added. A missing type makes get return null and this throws.
		toolbars.get(fromToolBarType).setVisibility(View.GONE);
		toolbars.get(toToolBarType).setVisibility(View.VISIBLE);
	}

	/**
	 * Update ToolbarManager with valid ToolbarProperties
	 *
	 * @param toolbarProperties Toolbar properties
	 * @param toolBarType       Type of Toolbar
	 */
	@SuppressLint("PrivateResource")
	public void updateToolbarProperties(ToolbarProperties toolbarProperties, ToolBarType toolBarType) {
		if (toolbarProperties != null) {
			// Stored even when no toolbar is registered for the type. The two updates then return
			// without doing anything.
			currentToolBarProperties = toolbarProperties;

			updateToolbarDrawerIcon(currentToolBarProperties.isDrawerIcon(), toolBarType);

			updateToolbarTitle(currentToolBarProperties.getToolbarTitle(), toolBarType);
		} else {
			// Null leaves the previous current properties in place.
			CommonUtilities.log_e(TAG, "updateToolbarProperties(): Object is null");
		}
	}

	public enum ToolBarMapState {
		NONE, MAP_DEFAULT, MAP_SEARCH_RESULTS, MAP_ROUTING_PREVIEW, MAP_GPS_TBT_NAVIGATION, NAVIGATION_FORM, NAVIGATION_SEARCH_ROUTE_RESULTS, POI_DETAIL, ADD_EDIT_POI, LEADERBOARD, RECORD_ROUTE
	}

	public enum ToolBarType {
		MAIN_TOOLBAR_NORMAL, MAIN_TOOLBAR_NAVIGATION_FORM, MAP_TOOLBAR
	}
}
