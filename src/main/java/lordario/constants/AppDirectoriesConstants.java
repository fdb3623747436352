package lordario.constants;

import android.content.Context;

import java.io.File;

/**
 * This class defines the app's directories.
 */
public class AppDirectoriesConstants {

    /**
     * Folder name of the map tile cache inside the cache directory.
     */
    public static final String DIR_MAP_CACHE = "tile_cache";

    /**
     * @return path of the map tile cache: inside the external cache directory when there is one,
     * otherwise inside the internal cache directory. The folder itself is not created here.
     */
    public static String getMapCacheDirectory(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, DIR_MAP_CACHE).getAbsolutePath();
    }
}
