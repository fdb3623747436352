/*
 * Acts only on FILE_DOWNLOADED result codes. It reads file_type from the result bundle and stores
 * the bundle's update_time string in AppPreferences through the setter for that type, then logs
 * the type.
 */
package lordario.receiver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import lordario.constants.MapResourceConstants;
import lordario.preferences.AppPreferences;
import lordario.utils.CommonUtilities;

/**
 * Result receiver: It receives the result after a map resource file download completes.
 */
public class MapResourcesDownloadReceiver extends ResultReceiver {

    /**
     * Used only to reach AppPreferences.
     */
    private final Context context;

    public MapResourcesDownloadReceiver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        if (resultCode == MapResourceConstants.FILE_DOWNLOADED) {

            // getInt yields 0 when file_type is missing. A type that matches no case stores
            // nothing but is still logged.
            int downdedFileType = resultData.getInt("file_type");

            switch (downdedFileType) {

                case MapResourceConstants.FILE_TYPE_YAML:
                    // The time is stored as the raw string, or null when the bundle has no
                    // update_time.
                    AppPreferences.getInstance(context).setYamlFileUpdateTime(resultData.getString("update_time"));
                    break;
                case MapResourceConstants.FILE_TYPE_MAP_ICONS:
                    AppPreferences.getInstance(context).setMapIconsUpdateTime(resultData.getString("update_time"));
                    break;
                case MapResourceConstants.FILE__TYPE_MAP_SEARCH_ICONS:
                    AppPreferences.getInstance(context).setMapSearchIconsUpdateTime(resultData.getString("update_time"));
                    break;
                case MapResourceConstants.FILE__TYPE_MAP_REST_ICONS:
                    AppPreferences.getInstance(context).setMapRestIconsUpdateTime(resultData.getString("update_time"));
                    break;
            }

            CommonUtilities.log_i(MapResourcesDownloadReceiver.class.getName(), " downloaded_file_type---- :" + downdedFileType);
        }
    }
}
