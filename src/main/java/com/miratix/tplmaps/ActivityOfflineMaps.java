/*
 * Lists offline map areas and holds the toolbar switch that turns offline map mode on or off. When
 * online, the areas come from a server; otherwise they are read from the local database. onCreate
 * builds the list and adapter, starts a background check of the downloaded-map directory, then
 * loads the list. It also registers three local broadcast receivers: one reloads the list from the
 * database, one forwards unzip progress to the adapter, and one re-syncs the switch. Server
 * results are written to the database and then read back into the shared offlineMaps list. The
 * switch is static so other screens can reach it; toggling it saves the offline preference, tells
 * the map fragment, and turns off the street, satellite and traffic toggles in the navigation
 * drawer while offline mode is on.
 */
package com.miratix.tplmaps;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.android.material.navigation.NavigationView;
import com.telvino.LngLat;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.ListAdapterOfflineMaps;
import lordario.constants.URLManager;
import lordario.libPackages.volley.RequestManager;
import lordario.locale.LocaleContextWrapper;
import lordario.managers.MyActivityManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.OfflineMap;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialogUtils;
import lordario.utils.FileUtils;
import lordario.utils.PermissionUtils;
import lordario.views.viewDecoration.DividerItemDecoration;

/**
 * Serves as the adapter's storage-permission callback and as the offline switch's listener, so
 * both paths come back to this activity.
 */
public class ActivityOfflineMaps extends AppCompatActivity implements
    ListAdapterOfflineMaps.IStoragePermission, SwitchCompat.OnCheckedChangeListener
{
  //region Constants
  private static final String SERVICE_REQ_TAG_OFFLINE_MAPS = "request_offline_maps";
  /**
   * Local-broadcast action asking this screen to re-sync the offline switch; it is acted on only
   * while the main screen's satellite switch exists and is off.
   */
  public static final String UPDATE_OFFLINE_SWITCH_EVENT = "UpdateOfflineSwitchEvent";
  /**
   * Local-broadcast action that makes this screen reload its list from the database.
   */
  public static final String MAP_UPDATE_EVENT = "MapUpdateEvent";
  /**
   * Local-broadcast action for unzip progress; the three extras below carry progress, file counter
   * and file size, each read with a default of 0.
   */
  public static final String MAP_UPDATE_PROGRESS_EVENT = "MapUpdateProgressEvent";
  public static final String INTENT_EXTRA_UNZIP_UPDATE_PROGRESS = "IntentUnzipUpdateProgress";
  public static final String INTENT_EXTRA_UNZIP_FILE_COUNTER = "IntentUnzipFileCounter";
  public static final String INTENT_EXTRA_UNZIP_FILE_SIZE = "IntentUnzipFileSize";
  //endregion


  //region Private fields
  private static final String TAG = ActivityOfflineMaps.class.getSimpleName();
  /**
   * Rebuilt by each server load from the base service URL, the language code and the access token;
   * being static, it keeps its last value across instances.
   */
  private static String SERVICE_URL_OFFLINE_MAPS = null;
  /**
   * Set in onCreateOptionsMenu and read by other classes through getSwMapsOffline; onDestroy
   * clears it only when it still belongs to this screen's window.
   */
  private static SwitchCompat swMapsOffline;
  private MaterialDialog mProgressDialog;
  private Context context;
  private RecyclerView rvOfflineMaps;
  private NavigationView mNavigationView;
  /**
   * Backing list handed to the adapter; loadOfflineMapsFromLocalDb refills it while holding the
   * list's own lock.
   */
  private ArrayList<OfflineMap> offlineMaps;
  private ListAdapterOfflineMaps listAdapterOfflineMaps;
  /**
   * Map whose download waits for the storage permission result.
   */
  private OfflineMap selectedOfflineMap;
  private final BroadcastReceiver receiverUpdateOfflineSwitch = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // The sync only happens when the main screen's satellite switch exists and is off; with
      // satellite on, or no such switch, the broadcast is ignored.
      if (ActivityMain.getSwitchSatelliteView() != null &&
          !ActivityMain.getSwitchSatelliteView().isChecked())
      {
        updateOfflineSwitchState();
      }
    }
  };
  //endregion


  //region Lifecycle Methods
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_offline_maps);
    // Added to the activity manager here and removed again in onDestroy.
    MyActivityManager.getInstance().addActivity(this);
    initViews();
    initList();
    // Must follow initList, since both load paths fill the list and notify the adapter created
    // there.
    performOfflineMapsLoadTask();
    // Registered for the activity's whole life, not only while visible; all three are unregistered
    // in onDestroy.
    LocalBroadcastManager.getInstance(this).registerReceiver(listUpdateReceiver,
        new IntentFilter(MAP_UPDATE_EVENT));
    LocalBroadcastManager.getInstance(this).registerReceiver(progressUpdateReceiver,
        new IntentFilter(MAP_UPDATE_PROGRESS_EVENT));
    LocalBroadcastManager.getInstance(this).registerReceiver(receiverUpdateOfflineSwitch,
        new IntentFilter(UPDATE_OFFLINE_SWITCH_EVENT));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_offline_downloads, menu);
    // The switch is a custom action view; its listener is set before the first sync, so later
    // changes reach onCheckedChanged.
    menu.findItem(R.id.menu_item_switch).setActionView(R.layout.offline_maps_switch_layout);
    swMapsOffline = menu.findItem(R.id.menu_item_switch).getActionView().findViewById(
        R.id.switch_offline_maps);
    swMapsOffline.setOnCheckedChangeListener(this);
    if (ActivityMain.getSwitchSatelliteView() != null &&
        !ActivityMain.getSwitchSatelliteView().isChecked())
    {
      updateOfflineSwitchState();
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home)
    {

      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void attachBaseContext(Context newBase)
  {
    super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
  }

  @Override
  public void applyOverrideConfiguration(Configuration overrideConfiguration)
  {
    if (overrideConfiguration != null)
    {
      // Keeps only the uiMode of the override and takes every other setting from the base
      // context's configuration, so the context wrapped in attachBaseContext keeps its locale.
      int uiMode = overrideConfiguration.uiMode;
      overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
      overrideConfiguration.uiMode = uiMode;
    }
    super.applyOverrideConfiguration(overrideConfiguration);
  }

  @Override
  public void onDestroy()
  {
    MyActivityManager.getInstance().removeActivity(this);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(listUpdateReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(progressUpdateReceiver);
    super.onDestroy();
    // Stops the adapter's download-status monitor so it does not outlive the screen.
    if (listAdapterOfflineMaps != null)
    {
      listAdapterOfflineMaps.stopMapDownloadStatusMonitor();
    }
    // Dismiss active dialog
    if (mProgressDialog != null && mProgressDialog.isShowing())
    {
      mProgressDialog.dismiss();
    }
    if (receiverUpdateOfflineSwitch != null)
    {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverUpdateOfflineSwitch);
    }
    // A later instance may already hold the static switch; only this screen's own is dropped.
    if (swMapsOffline != null && swMapsOffline.getRootView() == getWindow().getDecorView())
    {
      swMapsOffline.setOnCheckedChangeListener(null);
      swMapsOffline = null;
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (ActivityMain.getSwitchSatelliteView() != null &&
        !ActivityMain.getSwitchSatelliteView().isChecked())
    {
      updateOfflineSwitchState();
    }
    // Foreground flag, cleared again in onPause.
    AppPreferences.getInstance(this).setIsAppRunning(true);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    AppPreferences.getInstance(this).setIsAppRunning(false);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    // Runs after the superclass has finished this screen, so the main screen gets its bottom bar
    // back.
    ActivityMain.showBottomBar();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only request code 11 is handled; any other result goes to the superclass alone.
    if (requestCode == 11)
    {
      // Requires API 23 or later and a non-empty result; a request interrupted with empty arrays
      // is ignored.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0)
      {
        if (grantResults[0] == PackageManager.PERMISSION_DENIED)
        {
          // A denial with no rationale to show leaves only the settings route, so the settings
          // dialog is offered; a denial that still allows a rationale shows the storage reason
          // only for WRITE_EXTERNAL_STORAGE.
          if (!shouldShowRequestPermissionRationale(permissions[0]))
          {
            AppUtils.dialogReasonPermissionSettings(this,
                getString(R.string.reason_storage_permission),
                new String[] {getString(R.string.go_to_settings), getString(R.string.dismiss)});
          }
          else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]))
          {
            AppUtils.dialogReasonStoragePermission(this);
          }
        }
        else
        {
          // Granted: starts the download of the map saved by onAllowStoragePermission.
          listAdapterOfflineMaps.startMapLoadTask(selectedOfflineMap);
        }
      }
    }
  }
  //endregion


  //region Listeners
  private final BroadcastReceiver progressUpdateReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Any missing extra is read as 0.
      int progress = intent.getIntExtra(INTENT_EXTRA_UNZIP_UPDATE_PROGRESS, 0);
      int fileCounter = intent.getIntExtra(INTENT_EXTRA_UNZIP_FILE_COUNTER, 0);
      int fileSize = intent.getIntExtra(INTENT_EXTRA_UNZIP_FILE_SIZE, 0);
      if (listAdapterOfflineMaps != null)
      {
        listAdapterOfflineMaps.updateUnzipStatus(progress, fileCounter, fileSize);
      }
    }
  };

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    int id = buttonView.getId();
    if (id == R.id.switch_offline_maps)
    {
      OfflineMap downloadedMap = MyApplication.getInstance().getDatabaseHandler()
          .getDownloadedMap(this);
      // Only allow switching on when a map has finished downloading
      if (downloadedMap == null || downloadedMap.getStatus() != 1)
      {
        // Turning the switch on without a finished map is undone by updateOfflineSwitchState.
        // Turning it off falls through, so the drawer toggles are enabled again.
        if (isChecked)
        {
          updateOfflineSwitchState();
          return; }
      }
      // Each drawer toggle's enabled state is the opposite of offline mode, and a checked toggle
      // is always unchecked. Switching offline on therefore leaves street, satellite and traffic
      // off and greyed out.
      setNavigationViewMenuItemEnabled(R.id.mi_drawer_item_street_view,
          ActivityMain.getSwitchStreetView(), !isChecked);
      setNavigationViewMenuItemEnabled(R.id.mi_drawer_item_satellite_view,
          ActivityMain.getSwitchSatelliteView(), !isChecked);
      setNavigationViewMenuItemEnabled(R.id.mi_drawer_item_live_traffic,
          ActivityMain.getSwitchLiveTraffic(), !isChecked);

      // The preference is saved only when the main screen's navigator, fragment navigator and
      // fragment manager all exist; otherwise the switch moves but the mode is not stored.
      if (ActivityMain.getUserActivityNavigator() != null &&
          ActivityMain.getUserActivityNavigator().getMyFragmentNavigator() != null &&
          ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentManager() !=
              null)
      {
        FragmentMap fragmentMap = (FragmentMap) ActivityMain.getUserActivityNavigator().
            getMyFragmentNavigator().getFragmentManager().
            findFragmentByTag(FragmentMap.class.getSimpleName());
        if (null != fragmentMap && fragmentMap.getMapController() != null)
        {
          fragmentMap.getMapController().setOfflineMode(isChecked);
        }
        AppPreferences.getInstance(this).setOfflineMode(isChecked);
        // Once offline mode is on, an analytics event is sent and the app's cache directory is
        // deleted.
        if (AppPreferences.getInstance(this).isOfflineModeEnabled())
        {
          MyApplication.sendActionEvent("OfflineMaps Switch on","Sidemenu_Item_Clicked");
          deleteCache(this);
        }
      }
    }
  }

  @Override
  public void onAllowStoragePermission(OfflineMap offlineMap)
  {
    // Remembered so onRequestPermissionsResult can start this map's download once permission is
    // granted.
    selectedOfflineMap = offlineMap;
    PermissionUtils.requestStoragePermission(this);
  }

  private final BroadcastReceiver listUpdateReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Every MAP_UPDATE_EVENT triggers a reload from the database.
      loadOfflineMapsFromLocalDb();
    }
  };
  //endregion


  //region Private Methods
  public static SwitchCompat getSwMapsOffline()
  {
    // Null before the menu is created and after this screen's onDestroy drops it.
    return swMapsOffline;
  }

  private void initViews()
  {
    context = this;
    Toolbar toolBar = findViewById(R.id.toolbar_offline_maps);
    rvOfflineMaps = findViewById(R.id.recycler_view_offline_maps);
    mNavigationView = findViewById(R.id.main_navigation_view);
    setSupportActionBar(toolBar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setTitle("");
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  private void initList()
  {
    offlineMaps = new ArrayList<>();
    rvOfflineMaps.setLayoutManager(new LinearLayoutManager(context));
    rvOfflineMaps.addItemDecoration(new DividerItemDecoration(context));
    // The adapter is given offlineMaps, and the load methods refill that same list before
    // notifying it.
    listAdapterOfflineMaps = new ListAdapterOfflineMaps(context, offlineMaps);
    rvOfflineMaps.setAdapter(listAdapterOfflineMaps);
    listAdapterOfflineMaps.setOnAllowStoragePermission(this);
  }

  private void loadOfflineMapsFromLocalDb()
  {
    // The database query runs before the lock is taken, so the lock covers only the clear and
    // addAll.
    ArrayList<OfflineMap> list = MyApplication.getInstance().getDatabaseHandler()
        .getOfflineMaps(this, 0);
    // Locked like the adapter's refresh, so its download timer never reads a half-filled list.
    synchronized (offlineMaps)
    {
      offlineMaps.clear();
      offlineMaps.addAll(list);
    }
    listAdapterOfflineMaps.notifyDataSetChanged();
  }

  private void loadOfflineMapsFromServer()
  {
    if (ConnectionUtils.isInternetConnectionAvailable(this, true))
    {
      try
      {
        // The language segment of the URL is also stored on each map; with Urdu on, the URL
        // becomes base + "/ur/?access_token=" + token.
        lang = AppPreferences.getInstance(context).isUrduEnabled() ? "ur" : "en";
        SERVICE_URL_OFFLINE_MAPS = URLManager.getInstance(this).getServiceOfflineMaps()+ "/" + lang + "/?"
            + "access_token" + "=" + AppPreferences.getInstance(this).getUserAccessToken() ;
       } catch (Exception e) {
        e.printStackTrace();
      }

      // Progress dialog stays up until either callback dismisses it.
      mProgressDialog = DialogUtils.createProgressDialog(this, null,
          getString(R.string.dialog_please_wait), false, true);
      mProgressDialog.show();
      // Cancels any queued request carrying the offline-maps tag before the new call is made.
      RequestManager.getInstance(this).getRequestQueue().cancelAll(SERVICE_REQ_TAG_OFFLINE_MAPS);

      NetworkCallsHandler.getInstance(context).getServiceOfflineMaps(Request.Method.DEPRECATED_GET_OR_POST,
          SERVICE_URL_OFFLINE_MAPS,
          30000, new NetworkCallsProvider.NetworkCallBacks()
          {
            @Override
            public void onSuccess(String response)
            {
              CommonUtilities.log_i(TAG, "loadOfflineMapsFromServer(): " + response);
              try
              {
                // A body with no "{" is not parsed; the list stays as it was and the finally block
                // still closes the dialog.
                if (response.contains("{"))
                {
                  JSONObject jsonObject = new JSONObject(response);
                  String status = jsonObject.getString("status");
                  // status is compared as the string "1"; any other value shows the server's
                  // "error" text as a short toast.
                  if (status.equals("1"))
                  {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0)
                    {
                      // Each entry gets status 0 (not the finished value 1 that onCheckedChanged
                      // checks), download id -1, the current language and both timestamps set to
                      // now.
                      for (int counter = 0; counter < jsonArray.length(); counter++)
                      {
                        OfflineMap offlineMap = new OfflineMap();
                        offlineMap.setId(jsonArray.getJSONObject(counter).getInt("id"));
                        offlineMap.setAreaId(jsonArray.getJSONObject(counter).getInt("area_id"));
                        offlineMap.setAreaName(jsonArray.getJSONObject(counter).getString("area"));
                        offlineMap.setFileName(jsonArray.getJSONObject(counter).getString("file_name"));
                        offlineMap.setFileSize(jsonArray.getJSONObject(counter).getDouble("file_size"));
                        offlineMap.setVersion(jsonArray.getJSONObject(counter).getInt("version"));
                        offlineMap.setServerPath(jsonArray.getJSONObject(counter).getString("server_path"));
                        LngLat mapCenterPoint = new LngLat();
                        mapCenterPoint.latitude = jsonArray.getJSONObject(counter).getDouble("centroid_lat");
                        mapCenterPoint.longitude = jsonArray.getJSONObject(counter).getDouble("centroid_lng");
                        offlineMap.setMapCenter(mapCenterPoint);
                        offlineMap.setLanguageType(lang);
                        offlineMap.setStatus(0);
                        offlineMap.setDownloadId(-1L);
                        offlineMap.setDateTimeCreated(DateTimeUtils.getCurrentTimeStamp());
                        offlineMap.setDateTimeModified(DateTimeUtils.getCurrentTimeStamp());
                        // Entries are appended to the shown list, and the reload below then
                        // replaces the whole list with the database rows.
                        offlineMaps.add(offlineMap);
                      }
                    }
                    // The whole list is passed to the database, including any rows it held before
                    // this load.
                    MyApplication.getInstance().getDatabaseHandler().
                        insertOrUpdateOfflineMaps(offlineMaps);
                    loadOfflineMapsFromLocalDb();
                  }
                  else
                  {
                    String error = jsonObject.getString("error");
                    CommonUtilities.toastShort(getApplicationContext(), error);
                  }
                }
              }
              catch (JSONException e)
              {
                // A malformed body or a missing key ends parsing here; maps already appended stay
                // in the list but are not written to the database.
                e.printStackTrace();
              }
              finally
              {
                mProgressDialog.dismiss();
              }
            }

            @Override
            public void onError(Exception e)
            {
              // On failure nothing is loaded and the list keeps what it already held.
              e.printStackTrace();
              mProgressDialog.dismiss();
            }
          });
    }
  }

  private void performOfflineMapsLoadTask()
  {
    // Starts a new thread and returns at once, so the directory check runs alongside the load
    // below.
    checkDownloadedMapDirectoryExist();
    if (ConnectionUtils.isInternetConnectionAvailable(context, true))
    {
      loadOfflineMapsFromServer();
    }
    else
    {
      // Without a connection the list comes straight from the database.
      loadOfflineMapsFromLocalDb();
    }
  }

  private boolean isOfflineMapDirectoryValid()
  {
    // Valid means the directory exists and holds at least three entries, each a non-empty
    // subdirectory. For example, three filled folders pass, two folders fail, and three folders
    // with one empty also fail.
    boolean result = true;
    File dir = FileUtils.getOfflineMapsDataDirectory(context);
    if (!dir.exists())
    {
      result = false;
    }
    else if (dir.isDirectory())
    {
      File[] files = dir.listFiles();
      if (files == null || files.length < 3)
      {
        result = false;
      }
      else
      {
        for (File file : files)
        {
          // A plain file gives null from listFiles, so it also makes the directory invalid.
          File[] subDirFiles = file.listFiles();
          if (subDirFiles == null || subDirFiles.length <= 0)
          {
            result = false;
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * Deletes the cache directory itself along with its contents; any exception is printed, not
   * thrown.
   */
  public void deleteCache(Context context) {
    try {
      File dir = context.getCacheDir();
      deleteDir(dir);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean deleteDir(File dir) {
    // Depth-first: children go before their directory, and the first child that fails to delete
    // stops the walk with false, leaving the rest in place.
    if (dir != null && dir.isDirectory()) {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success) {
          return false;
        }
      }
      return dir.delete();
    } else if(dir!= null && dir.isFile()) {
      return dir.delete();
    } else {
      // Null, or a path that is neither file nor directory, returns false.
      return false;
    }
  }

  private void checkDownloadedMapDirectoryExist()
  {
    // The database query and file scan run on a new thread; only the list reload is posted back to
    // the UI thread.
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        OfflineMap offlineMap = MyApplication.getInstance().getDatabaseHandler()
            .getDownloadedMap(ActivityOfflineMaps.this);
        final boolean isDirectoryValid = isOfflineMapDirectoryValid();
        // A map recorded as downloaded whose files are incomplete is reset: its files are cleared
        // and its status set to 0 with a fresh timestamp.
        if (offlineMap != null && !isDirectoryValid)
        {
          FileUtils.clearOfflineMapsDataDirectory(context);
          MyApplication.getInstance().getDatabaseHandler().updateMapStatus(offlineMap.getId(),
              0, DateTimeUtils.getCurrentTimeStamp());
        }
        runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            // Reloads whenever the directory is invalid, even with no downloaded map, so the list
            // shows any reset status.
            if (!isDirectoryValid)
            {
              loadOfflineMapsFromLocalDb();
            }
          }
        });
      }
    }).start();
  }

  private MenuItem getNavigationViewMenuItem(int id)
  {
    // Returns null when the navigation view is not in this layout or the id is not in its menu.
    MenuItem menuItem = null;
    if (null != mNavigationView)
    {
      menuItem = mNavigationView.getMenu().findItem(id);
    }
    return menuItem;
  }

  private void setNavigationViewMenuItemEnabled(int menuItemId, SwitchCompat switchCompat,
                                                boolean enabled)
  {
    // Nothing changes when the menu item is missing, even if the switch exists; otherwise both get
    // the enabled state and a checked switch is unchecked whichever way enabled goes.
    MenuItem menuItem = getNavigationViewMenuItem(menuItemId);
    if (menuItem != null)
    {
      if (switchCompat != null)
      {
        switchCompat.setEnabled(enabled);
        if (switchCompat.isChecked())
        {
          switchCompat.setChecked(false);
        }
      }
      menuItem.setEnabled(enabled);
    }
  }

  private void updateOfflineSwitchState()
  {
    // Without the switch there is nothing to sync and the map fragment is not updated either.
    if (swMapsOffline == null) {
      return; }
    boolean isOfflineMapDownloaded = MyApplication.getInstance().getDatabaseHandler()
        .isMapDownloaded(this);
    if (!isOfflineMapDownloaded)
    {
      // setChecked(false) runs with the listener attached, so turning a checked switch off here
      // also goes through onCheckedChanged.
      swMapsOffline.setChecked(false);
      swMapsOffline.setEnabled(false);
      AppPreferences.getInstance(this).setOfflineMode(false);
    }
    else
    {
      // Reminder toast when a map is ready but offline mode is off; it appears on every sync,
      // including each onResume.
      if (MyApplication.getInstance().getDatabaseHandler()
          .isMapDownloaded(this) && !AppPreferences.getInstance(this).isOfflineModeEnabled())
      {
        CommonUtilities.toastLong(context, getString(R.string.str_enable_offline_switch));
      }
      swMapsOffline.setEnabled(true);
      // The listener is detached around setChecked so restoring the saved state does not run
      // onCheckedChanged and its side effects.
      swMapsOffline.setOnCheckedChangeListener(null);
      swMapsOffline.setChecked(AppPreferences.getInstance(this).isOfflineModeEnabled());
      swMapsOffline.setOnCheckedChangeListener(this);
    }
    // The map fragment is told the saved mode whichever branch ran above.
    if (ActivityMain.getUserActivityNavigator() != null &&
        ActivityMain.getUserActivityNavigator().getMyFragmentNavigator() != null)
    {
      FragmentMap fragmentMap = (FragmentMap) ActivityMain.getUserActivityNavigator().
          getMyFragmentNavigator().getFragmentManager().
          findFragmentByTag(FragmentMap.class.getSimpleName());
      if (null != fragmentMap && fragmentMap.getMapController() != null)
      {
        fragmentMap.getMapController().setOfflineMode(AppPreferences.getInstance(this).
            isOfflineModeEnabled());
      }
    }
  }

  /**
   * Language code of the last server load; "en" until one runs.
   */
  private String lang = "en";
  //endregion
}
