/*
 * Lists recorded routes and lets the user open, export, rename or delete them. A tap hands the
 * position and the shared list to the click listener, while a long press opens an options dialog
 * whose three entries export the route's stored points as a GPX file, rename it through a text
 * dialog, or delete it. Renaming and deleting write to DatabaseHandler in an AsyncTask's
 * background step and only then change the in-memory list and refresh the rows on the UI thread.
 * The adapter keeps the list reference it was given, so removals here are seen by the caller, and
 * the Context must be an Activity because several steps cast it.
 */
package lordario.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentRecordedRouteList;
import com.miratix.tplmaps.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lordario.databases.DatabaseHandler;
import lordario.interfaces.IMapRecordRoute;
import lordario.interfaces.IRouteItemClickListener;
import lordario.libPackages.gpx.GPX;
import lordario.structures.app.RecordedRouteData;
import lordario.structures.app.RouteList;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialogUtils;
import lordario.utils.FileUtils;
import lordario.utils.PermissionUtils;

public class ListAdapterRouteList extends RecyclerView.Adapter<ListAdapterRouteList.RouteListViewHolder> {

    /**
     * Must be an Activity: the permission checks and the touch-blocking window flags cast it.
     */
    private final Context mContext;
    /**
     * The caller's own list object; delete and rename change it in place.
     */
    private final ArrayList<RouteList> routeLists;
    private final IMapRecordRoute iMapRecordRoute;
    private ProgressBar progressBar;
    private IRouteItemClickListener routeItemClickListener;

    public ListAdapterRouteList(Context context, ArrayList<RouteList> routeLists, IMapRecordRoute iMapRecordRoute, ProgressBar progressBar, IRouteItemClickListener routeItemClickListener) {
        this.routeLists = routeLists;
        this.mContext = context;
        this.iMapRecordRoute = iMapRecordRoute;
        this.progressBar = progressBar;
        this.routeItemClickListener = routeItemClickListener;
    }

    /**
     * Called from the first option of the long-press dialog; exports the route at this position to
     * a GPX file.
     */
    private void OnLongPressed(int position) {

        try {
            // Without storage permission nothing is written: the user is told and the permission
            // is requested.
            if (PermissionUtils.isStoragePermissionGranted((Activity) mContext)) {
                List<Location> locationList = new ArrayList<Location>();
                String routeName = routeLists.get(position).getLocationName();
                // The file takes the route's location name, which is also the database key used to
                // read its points.
                File mPath = new File(FileUtils.getTPLMapsDirectoryPath(mContext) + "/" + File.separator + routeName);

                List<RecordedRouteData> recordedRoutes = DatabaseHandler.getInstance(mContext).getRecorderRouteData(routeName);
                for (RecordedRouteData data : recordedRoutes) {
                    // Stored coordinates are strings and are parsed to doubles; the empty provider
                    // name only labels the Location.
                    Location location = new Location("");
                    location.setLatitude(Double.parseDouble(data.getRouteLat()));
                    location.setLongitude(Double.parseDouble(data.getRouteLng()));
                    locationList.add(location);
                }

                // Write a gpx file containing all these points
                mPath.createNewFile();
                GPX.writePath(mPath, routeName, locationList);

                CommonUtilities.toastLong(mContext, mContext.getString(R.string.file_exported_success));
            } else {
                CommonUtilities.toastLong(mContext, mContext.getString(R.string.please_grant_storage));
                PermissionUtils.requestStoragePermission((Activity) mContext);
            }

        } catch (IOException e) {
            // Only IOException is caught here; it covers failures creating or writing the file.
            e.printStackTrace();
            CommonUtilities.toastLong(mContext, "Could not export file");
        }
    }

    private void renameRouteFile(EditText userInput, int position, DialogInterface dialog, int whichButton) {
        // Input is trimmed, so a name of only spaces counts as empty and starts no update.
        String input = userInput.getText().toString().trim();
        if (!input.equals(""))
            new UpdateRouteAsynTask(input, position).execute();

        else
            CommonUtilities.toastShort(mContext, mContext.getResources().getString(R.string.invalid_file_name));

        // The dialog is dismissed in both cases; the rename itself finishes later in
        // UpdateRouteAsynTask.
        dialog.dismiss();
    }

    private void refreshAndDismissDialog(DialogInterface dialog, int whichButton) {
        // Cancel rebinds all rows before closing the dialog.
        notifyDataSetChanged();
        dialog.dismiss();
    }

    private void deleteRouteFile(int position) {
        new DeleteRouteAsyncTask().execute(position);
    }

    private void showDialog(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.select_options).setItems(R.array.route_list_array, new DialogInterface.OnClickListener() {
            // The 'which' argument contains the index position
            // of the selected item
            public void onClick(DialogInterface dialog, int which) {
                // The cases follow the item order of route_list_array: 0 exports, 1 renames, 2
                // deletes; any other index does nothing.
                switch (which) {
                    case 0:
                        OnLongPressed(position);

                        break;
                    case 1:
                        showEditItemDialog(position);
                        break;
                    case 2:
                        deleteRouteFile(position);
                        break;
                }
            }
        });
        builder.create().show();
    }

    private void showEditItemDialog(final int position) {

        // Density converts the dp margins below to pixels; at density 2.0 they become 38, 10, 30
        // and 10 pixels.
        final float scale = mContext.getResources().getDisplayMetrics().density;

        final EditText userInput = new EditText(mContext);

        userInput.setSingleLine();
        // Keeps the keyboard from replacing the dialog with a full-screen edit box, as it can in
        // landscape.
        userInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        userInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        userInput.setHintTextColor(mContext.getResources().getColor(com.telvino.R.color.edittext_text_hint));

        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) (scale * 19), (int) (scale * 5), (int) (scale * 15), (int) (scale * 5));
        container.addView(userInput, lp);

        final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

        alert.setTitle(mContext.getString(R.string.rename_file));
        alert.setMessage(mContext.getString(R.string.please_enter_file_name));
        alert.setView(container);
        alert.setCancelable(true);

        // OK hands the text to renameRouteFile; Cancel only refreshes and dismisses.
        alert.setPositiveButton(mContext.getString(R.string.ok), (dialog, whichButton) -> renameRouteFile(userInput, position, dialog, whichButton));
        alert.setNegativeButton(mContext.getString(R.string.cancel), (dialog, whichButton) -> refreshAndDismissDialog(dialog, whichButton));
        alert.create().show();
    }

    @Override
    public int getItemCount() {
        return routeLists.size();
    }

    @Override
    public void onBindViewHolder(final RouteListViewHolder holder, final int position) {

        // Both listeners capture position at bind time; after a delete, notifyDataSetChanged
        // rebinds the rows so the captured positions match the shortened list again.
        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDialog(position);
                // Returning true consumes the long press, so the click listener below does not
                // also run when the finger is lifted.
                return true;
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                routeItemClickListener.onItemClick(position, routeLists);
            }
        });

        // Title rules in order: the from-name, or when that is empty the location name with the
        // recorded-route suffix cut off, so "Evening-TPLMaps-RecordedRoute.gpx" shows "Evening";
        // then " - " and the to-name are added when both are non-empty; finally a non-empty
        // display name replaces all of it.
        if (routeLists.get(position).getFromLocationName().equalsIgnoreCase("")) {
            String arr[] = null;
            // Only names containing the suffix are split; others are shown whole.
            if (routeLists.get(position).getLocationName().contains("-TPLMaps-RecordedRoute.gpx"))
                arr = routeLists.get(position).getLocationName().split("-TPLMaps-RecordedRoute.gpx");

            if (arr != null) {
                holder.tvFromAddress.setText(arr[0]);
            } else
                holder.tvFromAddress.setText(routeLists.get(position).getLocationName());
        } else
            holder.tvFromAddress.setText(routeLists.get(position).getFromLocationName());

        if (!routeLists.get(position).getToLocationName().equalsIgnoreCase("") && !holder.tvFromAddress.getText().equals(""))
            holder.tvFromAddress.setText(holder.tvFromAddress.getText() + " - " + routeLists.get(position).getToLocationName());

        if (!routeLists.get(position).getDisplayName().equalsIgnoreCase(""))
            holder.tvFromAddress.setText(routeLists.get(position).getDisplayName());

        holder.tvDistance.setText(routeLists.get(position).getDistance());
        holder.tvReadings.setText(routeLists.get(position).getReadings());

        // The age is the minutes between the creation date and now, formatted and followed by the
        // localized "ago" string.
        int timeDifferenceInMins = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(routeLists.get(position).getDateCreated());
        String localizedString = mContext.getString(R.string.str_ago);
        String timeStringInMins = DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(mContext, timeDifferenceInMins, false) + localizedString;
        holder.tvDateCreated.setText(timeStringInMins);

    }

    @Override
    public RouteListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_route_record, parent, false);
        return new RouteListViewHolder(itemView);
    }

    public class RouteListViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvFromAddress;
        public final TextView tvToAddress;
        public final TextView tvDistance;
        public final TextView tvReadings;
        public final TextView tvDateCreated;
        public final CardView cardView;
        public final LinearLayout linearLayout;

        public RouteListViewHolder(View v) {
            super(v);
            tvFromAddress = v.findViewById(R.id.tv_from_address);
            tvToAddress = v.findViewById(R.id.tv_to_address);
            tvDistance = v.findViewById(R.id.tv_distance);
            tvReadings = v.findViewById(R.id.tv_readings);
            tvDateCreated = v.findViewById(R.id.tv_date_created);
            cardView = v.findViewById(R.id.cv_item_route_list);
            linearLayout = v.findViewById(R.id.ll_item_route_list);
        }
    }

    /**
     * Deletes the route at the position passed to execute: database rows in the background, then
     * the list entry and the UI on the main thread.
     */
    public class DeleteRouteAsyncTask extends AsyncTask<Integer, Void, Integer> {
        private DeleteRouteAsyncTask() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The whole window ignores touches until onPostExecute clears the flag, so no other
            // row can be tapped or long-pressed while positions are about to shift.
            progressBar.setVisibility(View.VISIBLE);
            ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        }

        @Override
        public Integer doInBackground(Integer... integers) {
            int position = integers[0];
            // Both deletions use the location name as the key: first the recorded points, then the
            // route's list entry.
            DatabaseHandler.getInstance(mContext).deleteRecordedRouteData(routeLists.get(position).getLocationName());
            DatabaseHandler.getInstance(mContext).deleteRecordedRouteList(routeLists.get(position).getLocationName());
            return position;
        }

        @Override
        public void onPostExecute(Integer position) {

            // intValue selects remove(int index); passing the Integer itself would call
            // remove(Object) and look for an equal element instead.
            routeLists.remove(position.intValue());
            // When the last route is gone, the fragment found by its tag, if any, switches to its
            // empty-state layout.
            if (routeLists.size() == 0) {
                FragmentRecordedRouteList fragmentRecordedRouteList = (FragmentRecordedRouteList) ActivityMain.getFragmentForTag(FragmentRecordedRouteList.TAG);
                if (fragmentRecordedRouteList != null)
                    fragmentRecordedRouteList.setEmptyStateLayout();
            }

            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); //Show touches again

            progressBar.setVisibility(View.GONE);
            notifyDataSetChanged();

        }
    }

    /**
     * Stores a new display name for one route, keyed by its unchanged location name, then shows it
     * in the list.
     */
    public class UpdateRouteAsynTask extends AsyncTask<Void, Void, Void> {

        private int position = 0;
        private String newName = "";
        private MaterialDialog mProgressDialog;

        private UpdateRouteAsynTask(String name, int position) {
            newName = name;
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A please-wait dialog stays up until onPostExecute dismisses it.
            mProgressDialog = DialogUtils.createProgressDialog(mContext, null, mContext.getString(R.string.dialog_please_wait), false, false);
            mProgressDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            DatabaseHandler.getInstance(mContext).updateRecordedRouteDisplayName(newName, routeLists.get(position).getLocationName());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mProgressDialog != null)
                mProgressDialog.dismiss();

            // The in-memory item is updated too, so the rebind shows the new name without
            // reloading from the database.
            routeLists.get(position).setDisplayName(newName);
            notifyDataSetChanged();
        }
    }

}
