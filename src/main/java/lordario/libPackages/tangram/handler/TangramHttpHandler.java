/*
 * Builds an HTTP handler for Tangram map requests that rewrites each URL before fetching it.
 * startRequest classifies the URL by substrings into a request type. getDecryptedURL then strips
 * local resource prefixes and swaps the baseurl placeholder for that type's server base URL plus
 * an API-key parameter, and the request is enqueued with a 90-day cache policy. Satellite and
 * street-view rewriting depends on the static switches in ActivityMain. createHttpHandler must run
 * before getHttpHandler returns a handler.
 */
package lordario.libPackages.tangram.handler;

import static lordario.libPackages.tangram.constants.TangramMapConstants.DOWNLOAD_FILES_FOLDER_NAME;
import static lordario.libPackages.tangram.constants.TangramMapConstants.URL_KEY_BASEURL;
import static lordario.libPackages.tangram.constants.TangramMapConstants.URL_KEY_MAPBOX_ACCESS_TOKEN;

import android.content.Context;

import com.miratix.tplmaps.ActivityMain;
import com.telvino.HttpRequestManager;
import com.telvino.networking.DefaultHttpHandler;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import lordario.constants.AppDirectoriesConstants;
import lordario.constants.CacheConstants;
import lordario.constants.URLManager;
import lordario.security.SecurityConstants;
import lordario.security.utils.CipherUtils;
import lordario.utils.StringUtils;

public class TangramHttpHandler {

    private final Context mContext;
    /**
     * One builder is reused for every request, and startRequest sets a new tag and url on it each
     * time.
     */
    private final Request.Builder okRequestBuilderObj;
    /**
     * Null until createHttpHandler has run.
     */
    private DefaultHttpHandler httpHandler;

    public TangramHttpHandler(Context context) {
        super();
        mContext = context;
        // Both limits are 90 days, so cached responses up to 90 days old may be served.
        okRequestBuilderObj = new Request.Builder().cacheControl(new CacheControl.Builder().maxStale(90, TimeUnit.DAYS).maxAge(90, TimeUnit.DAYS).build());
        OkHttpClient.Builder okClientBuilder = null;
        if (context.getExternalCacheDir() != null) {
            File file = new File(AppDirectoriesConstants.getMapCacheDirectory(context));
            Cache cache = new Cache(file, CacheConstants.CACHE_SIZE_MAPS);
            okClientBuilder = new OkHttpClient.Builder().cache(cache);
        } else {
            okClientBuilder = new OkHttpClient.Builder();
        }
    }

    /**
     * Requires mContext to be an ActivityMain; reports false while the static satellite switch is
     * not yet available.
     */
    private boolean isSatelliteViewActicated() {
        ActivityMain activity = (ActivityMain) mContext;
        if (activity != null && ActivityMain.getSwitchSatelliteView() != null) {
            return ActivityMain.getSwitchSatelliteView().isChecked();
        }
        return false;
    }

    /**
     * Same rule as the satellite check, applied to the street-view switch.
     */
    private boolean isStreetViewActicated() {
        ActivityMain activity = (ActivityMain) mContext;
        if (activity != null && ActivityMain.getSwitchStreetView() != null) {
            return ActivityMain.getSwitchStreetView().isChecked();
        }
        return false;
    }

    /**
     * Each call replaces the handler with a new one that caches to the map cache directory. The
     * anonymous subclass keeps lazily filled fields for the key parameter, the access token and
     * each base URL, so each is looked up once per handler unless the lookup returned null.
     */
    public void createHttpHandler() {
        File file = new File(AppDirectoriesConstants.getMapCacheDirectory(this.mContext));
        httpHandler = new DefaultHttpHandler(file, CacheConstants.CACHE_SIZE_MAPS) {
            private String apiKeyParam;
            private String strMapboxAccessToken;
            private String strBaseUrlMapTiles, strBaseUrlMapTilesUr;
            private String strBaseUrlMapBuildings;
            private String strBaseUrlMapPois, strBaseUrlMapPoisUr;
            private String strBaseUrlStreetView;
            private String strBaseUrlTypicalTraffic;
            private String strBaseUrlLiveTraffic;

            // Returns the URL to fetch, or null when the access token is null or any step throws.
            // Satellite URLs only get the token substituted, while all others are trimmed and
            // given a base URL and key. When the satellite or street-view switch is off, those
            // types fall through to the final branch and use the map tiles base URL.
            private String getDecryptedURL(HttpRequestManager.RequestType requestType, String url) {
                try {
                    // Built once per handler; every non-satellite branch appends it.
                    if (apiKeyParam == null) {
                        apiKeyParam = "&apiKey=" + SecurityConstants.getLBSApiKey(mContext);
                    }
                    if (requestType == HttpRequestManager.RequestType.MAP_SATELLITE && isSatelliteViewActicated()) {
                        if (strMapboxAccessToken == null) {
                            strMapboxAccessToken = CipherUtils.decrypt(mContext, "");
                        }
                        String mapboxAccessToken = strMapboxAccessToken;
                        if (mapboxAccessToken == null) {
                            return null;
                        } else {
                            return url.replace(URL_KEY_MAPBOX_ACCESS_TOKEN, mapboxAccessToken);
                        }
                    } else {
                        // Strip the local asset / downloaded resource folder prefix
                        if (url.contains("asset")) {
                            // Asset URLs lose their first nine characters.
                            url = url.substring(9, url.length());
                        } else if (url.contains(DOWNLOAD_FILES_FOLDER_NAME)) {
                            // Cuts through the folder name and the next character, e.g.
                            // 'x/YamlResource/a' gives indexOf 1, plus 14 is 15, leaving 'a'.
                            url = url.substring(url.indexOf(DOWNLOAD_FILES_FOLDER_NAME) + 14, url.length());
                        }
                        // Drop the scheme so only the base url placeholder remains
                        if (url.contains("http://" + URL_KEY_BASEURL)) {
                            url = url.substring(7, url.length());
                        }
                        if (requestType == HttpRequestManager.RequestType.MAP_COMPOSITE) {
                            if (strBaseUrlMapTiles == null) {
                                strBaseUrlMapTiles = URLManager.getInstance(mContext).getBaseURLMapTiles();
                            }
                            return url.replace("baseurl", strBaseUrlMapTiles) + apiKeyParam;
                        } else if (requestType == HttpRequestManager.RequestType.MAP_BUILDINGS) {
                            if (strBaseUrlMapBuildings == null) {
                                strBaseUrlMapBuildings = URLManager.getInstance(mContext).getBaseURLMapBuildings();
                            }
                            return url.replace("baseurl", strBaseUrlMapBuildings) + apiKeyParam;
                        } else if (requestType == HttpRequestManager.RequestType.MAP_COMPOSITE_UR) {
                            if (strBaseUrlMapTilesUr == null) {
                                strBaseUrlMapTilesUr = URLManager.getInstance(mContext).getBaseURLMapCompositeUrdu();
                            }
                            return url.replace("baseurl", strBaseUrlMapTilesUr) + apiKeyParam;
                        } else if (requestType == HttpRequestManager.RequestType.MAP_POIS) {
                            if (strBaseUrlMapPois == null) {
                                strBaseUrlMapPois = URLManager.getInstance(mContext).getBaseURLMapPois();
                            }
                            return url.replace("baseurl", strBaseUrlMapPois) + apiKeyParam;
                        } else if (requestType == HttpRequestManager.RequestType.MAP_POIS_UR) {
                            if (strBaseUrlMapPoisUr == null) {
                                strBaseUrlMapPoisUr = URLManager.getInstance(mContext).getBaseURLMapPOIsUrdu();
                            }
                            return url.replace("baseurl", strBaseUrlMapPoisUr) + apiKeyParam;
                        } else if (requestType == HttpRequestManager.RequestType.MAP_STREET_VIEW && isStreetViewActicated()) {
                            if (strBaseUrlStreetView == null) {
                                strBaseUrlStreetView = URLManager.getInstance(mContext).getBaseURLMapStreetView();
                            }
                            // This server takes the key parameter spelled '&apikey=', so the
                            // cached '&apiKey=' prefix is rewritten in the appended copy.
                            return url.replace("baseurl", strBaseUrlStreetView) + apiKeyParam.replace("&apiKey=", "&apikey=");
                        } else if (requestType == HttpRequestManager.RequestType.TYPICAL_TRAFFIC) {
                            if (strBaseUrlTypicalTraffic == null) {
                                strBaseUrlTypicalTraffic = URLManager.getInstance(mContext).getBaseURLMapTraffic();
                            }
                            // Every '&apikey=' already in the URL is removed first, so only the
                            // appended lower-case key parameter remains.
                            return url.replace("&apikey=", "").replace("baseurl", strBaseUrlTypicalTraffic) + apiKeyParam.replace("&apiKey=", "&apikey=");
                        } else if (requestType == HttpRequestManager.RequestType.LIVE_TRAFFIC) {
                            if (strBaseUrlLiveTraffic == null) {
                                // Live traffic reads the same URLManager traffic base URL as
                                // typical traffic, but caches it in its own field.
                                strBaseUrlLiveTraffic = URLManager.getInstance(mContext).getBaseURLMapTraffic();
                            }
                            return url.replace("&apikey=", "").replace("baseurl", strBaseUrlLiveTraffic) + apiKeyParam.replace("&apiKey=", "&apikey=");
                        } else {
                            // Handles NONE, and also satellite or street-view types whose switch
                            // is off.
                            if (strBaseUrlMapTiles == null) {
                                strBaseUrlMapTiles = URLManager.getInstance(mContext).getBaseURLMapTiles();
                            }
                            return url.replace("baseurl", strBaseUrlMapTiles) + apiKeyParam;
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // The first matching substring wins, so the order matters. 'pois_ur' must be tested
            // before 'pois', which would also match it. Traffic URLs need 'traffic' together with
            // 'typical' or 'live', and anything unmatched is NONE.
            private HttpRequestManager.RequestType getRequestType(String url) {
                if (url.contains("mapbox.satellite")) {
                    return HttpRequestManager.RequestType.MAP_SATELLITE;
                } else if (url.contains("composite_en")) {
                    return HttpRequestManager.RequestType.MAP_COMPOSITE;
                } else if (url.contains("composite_ur")) {
                    return HttpRequestManager.RequestType.MAP_COMPOSITE_UR;
                } else if (url.contains("buildings_en")) {
                    return HttpRequestManager.RequestType.MAP_BUILDINGS;
                } else if (url.contains("pois_ur")) {
                    return HttpRequestManager.RequestType.MAP_POIS_UR;
                } else if (url.contains("pois")) {
                    return HttpRequestManager.RequestType.MAP_POIS;
                } else if (url.contains("sv_en")) {
                    return HttpRequestManager.RequestType.MAP_STREET_VIEW;
                } else if (url.contains("traffic") && url.contains("typical")) {
                    return HttpRequestManager.RequestType.TYPICAL_TRAFFIC;
                } else if (url.contains("traffic") && url.contains("live")) {
                    return HttpRequestManager.RequestType.LIVE_TRAFFIC;
                } else {
                    return HttpRequestManager.RequestType.NONE;
                }
            }

            // Returns the enqueued Call, or null when the rewritten URL is null, fails
            // StringUtils.isValidWebURL, or an exception is thrown. In those cases this method
            // never hands the callback to OkHttp.
            @Override
            public Object startRequest(String url, Callback callback, long timeout) {
                Call call = null;
                try {
                    HttpRequestManager.RequestType requestType = getRequestType(url);
                    url = getDecryptedURL(requestType, url);
                    if (url != null && StringUtils.isValidWebURL(url)) {
                        // The final URL also serves as the request tag.
                        Request request = okRequestBuilderObj.tag(url).url(url).build();
                        // okClient comes from DefaultHttpHandler, not from the client builder made
                        // in the constructor.
                        call = okClient.newCall(request);
                        call.enqueue(callback);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                return call;
            }
        };
    }

    /**
     * Returns null until createHttpHandler has been called.
     */
    public DefaultHttpHandler getHttpHandler() {
        return httpHandler;
    }
}
