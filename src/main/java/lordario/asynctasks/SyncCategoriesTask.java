/*
 * Writes category data from a server into the local database off the UI thread, passing four lists
 * to DatabaseHandler.syncCategoriesFromServer.
 */
package lordario.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import lordario.databases.DatabaseHandler;
import lordario.structures.app.POICategory;
import lordario.structures.app.POISubcategory;

public class SyncCategoriesTask extends AsyncTask<ArrayList<?>, Void, Void> {

    private Context mContext;

    public SyncCategoriesTask(Context context) {
        mContext = context;
    }

    /**
     * execute must get four lists in this order: categories, subcategories, categories,
     * subcategories. Fewer throws on the array index, and the unchecked casts are not checked at
     * this point.
     */
    @Override
    public Void doInBackground(ArrayList<?>... params) {
        DatabaseHandler.getInstance(mContext).syncCategoriesFromServer((ArrayList<POICategory>) params[0], (ArrayList<POISubcategory>) params[1], (ArrayList<POICategory>) params[2], (ArrayList<POISubcategory>) params[3]);
        return null;
    }
}
