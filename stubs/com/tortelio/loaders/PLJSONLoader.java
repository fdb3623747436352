// Stand-in for the panorama viewer's PLJSONLoader: asks the panorama service for a panorama (an
// HTTP GET with the parameters in the query), reads the JSON answer, fetches the panorama image
// (base image address + scene id; a vertical strip of six cube faces) and builds a
// PLMultiResPanorama whose hotspots lead to the neighbouring panoramas. The answer it reads:
// {"sceneId": "...", "lat": 0.0, "lng": 0.0, "roadName": "...",
//  "hotspots": [{"sceneId": "...", "lat": 0.0, "lng": 0.0}, ...]}
// where roadName and hotspots may be missing.
package com.tortelio.loaders;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tortelio.PLIView;
import com.tortelio.PLImage;
import com.tortelio.PLMultiResPanorama;
import com.tortelio.hotspots.PLIHotspot;
import com.tortelio.interpreters.PLRoadNameReceived;
import com.tortelio.transitions.PLITransition;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads a panorama and its neighbours from the panorama service.
 */
public class PLJSONLoader implements PLILoader {
    private static final String TAG = PLJSONLoader.class.getSimpleName();
    private static final int kTimeoutMillis = 15000;
    /**
     * Hotspots are drawn on the ground ahead, this many degrees below the horizon.
     */
    private static final float kHotspotPitch = -20f;
    private static final String KEY_SCENE_ID = "sceneId";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger mGeneration = new AtomicInteger();
    private String mURLNearPanoramaService;
    private HashMap<String, String> mParamsNearPanoramaService;
    private String mURLNextPanoramaService;
    private String mURLBasePanoramaImages;
    private PLRoadNameReceived mRoadNameListener;

    /**
     * @param urlNearPanoramaService  service asked for the panorama
     * @param paramsNearPanorama      parameters of that request
     * @param urlNextPanoramaService  service that the hotspots ask for the neighbouring panoramas
     * @param urlBasePanoramaImages   base address of the panorama images
     * @param roadNameListener        told the road name of each loaded panorama, may be null
     */
    public PLJSONLoader(String urlNearPanoramaService, HashMap<String, String> paramsNearPanorama,
                        String urlNextPanoramaService, String urlBasePanoramaImages,
                        PLRoadNameReceived roadNameListener) {
        mURLNearPanoramaService = urlNearPanoramaService;
        mParamsNearPanoramaService = paramsNearPanorama;
        mURLNextPanoramaService = urlNextPanoramaService;
        mURLBasePanoramaImages = urlBasePanoramaImages;
        mRoadNameListener = roadNameListener;
    }

    public void setURLNearPanoramaService(String url) {
        mURLNearPanoramaService = url;
    }

    public void setParamsNearPanoramaService(HashMap<String, String> params) {
        mParamsNearPanoramaService = params;
    }

    public void setURLNextPanoramaService(String url) {
        mURLNextPanoramaService = url;
    }

    public void setURLBasePanoramaImages(String url) {
        mURLBasePanoramaImages = url;
    }

    public void setOnRoadNameReceivedListener(PLRoadNameReceived listener) {
        mRoadNameListener = listener;
    }

    /**
     * Loads on a background thread and reports to the view on the main thread. A later load or
     * cancel makes this one's result be dropped.
     */
    @Override
    public void load(final PLIView view, final PLITransition transition) {
        final int generation = mGeneration.incrementAndGet();
        final String serviceUrl = mURLNearPanoramaService;
        final HashMap<String, String> params = mParamsNearPanoramaService != null
                ? new HashMap<String, String>(mParamsNearPanoramaService) : new HashMap<String, String>();
        final String nextServiceUrl = mURLNextPanoramaService;
        final String baseImagesUrl = mURLBasePanoramaImages;
        final PLRoadNameReceived roadNameListener = mRoadNameListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(request(serviceUrl, params));
                    final String sceneId = json.getString(KEY_SCENE_ID);
                    final double latitude = json.getDouble("lat");
                    final double longitude = json.getDouble("lng");
                    final String roadName = json.isNull("roadName") ? null : json.optString("roadName");

                    final PLMultiResPanorama panorama = new PLMultiResPanorama();
                    panorama.setLevels(1);
                    Bitmap bitmap = readImage(baseImagesUrl, sceneId);
                    if (bitmap != null) {
                        PLImage strip = new PLImage(bitmap);
                        panorama.setImage(strip);
                        strip.recycle();
                    }
                    JSONArray hotspots = json.optJSONArray("hotspots");
                    for (int i = 0; hotspots != null && i < hotspots.length(); i++) {
                        JSONObject item = hotspots.getJSONObject(i);
                        HashMap<String, String> nextParams = new HashMap<String, String>();
                        nextParams.put(KEY_SCENE_ID, item.getString(KEY_SCENE_ID));
                        float yaw = bearing(latitude, longitude, item.getDouble("lat"), item.getDouble("lng"));
                        panorama.addHotspot(new Hotspot(yaw, kHotspotPitch, nextServiceUrl, nextParams,
                                nextServiceUrl, baseImagesUrl));
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation != mGeneration.get()) {
                                panorama.clear();
                                return;
                            }
                            view.didCompleteLoader(PLJSONLoader.this, panorama, sceneId, latitude, longitude, transition);
                            if (roadNameListener != null && !TextUtils.isEmpty(roadName)) {
                                boolean isPortrait = view.getActivity().getResources().getConfiguration().orientation
                                        == Configuration.ORIENTATION_PORTRAIT;
                                roadNameListener.onRoadNameReceived(roadName, isPortrait);
                            }
                        }
                    });
                } catch (final Exception e) {
                    Log.e(TAG, "Panorama not loaded: " + e);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == mGeneration.get()) {
                                view.didErrorLoader(PLJSONLoader.this, String.valueOf(e.getMessage()));
                            }
                        }
                    });
                }
            }
        }, TAG).start();
    }

    @Override
    public void cancel() {
        mGeneration.incrementAndGet();
    }

    /**
     * GETs the service with the parameters in the query and returns the body.
     */
    private static String request(String serviceUrl, Map<String, String> params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        String address = String.valueOf(serviceUrl);
        if (query.length() > 0) {
            address += (address.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(kTimeoutMillis);
            connection.setReadTimeout(kTimeoutMillis);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from the panorama service");
            }
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Fetches the panorama image, or returns null (logged) when there is no base address or the
     * image cannot be read.
     */
    private static Bitmap readImage(String baseImagesUrl, String sceneId) {
        if (TextUtils.isEmpty(baseImagesUrl)) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseImagesUrl + Uri.encode(sceneId)).openConnection();
            try {
                connection.setConnectTimeout(kTimeoutMillis);
                connection.setReadTimeout(kTimeoutMillis);
                byte[] data = readAll(connection.getInputStream());
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Panorama image not loaded: " + e);
            return null;
        }
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            stream.close();
        }
    }

    /**
     * Initial bearing from the first point to the second, in degrees clockwise from north.
     */
    private static float bearing(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double deltaLambda = Math.toRadians(lng2 - lng1);
        double y = Math.sin(deltaLambda) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(deltaLambda);
        double degrees = Math.toDegrees(Math.atan2(y, x));
        return (float) ((degrees + 360d) % 360d);
    }

    /**
     * Hotspot leading to a neighbouring panorama.
     */
    private static class Hotspot implements PLIHotspot {
        private final float mYaw;
        private final float mPitch;
        private final String mURLService;
        private final HashMap<String, String> mParams;
        private final String mURLNextPanoService;
        private final String mBaseUrlPanoramas;

        Hotspot(float yaw, float pitch, String urlService, HashMap<String, String> params,
                String urlNextPanoService, String baseUrlPanoramas) {
            mYaw = yaw;
            mPitch = pitch;
            mURLService = urlService;
            mParams = params;
            mURLNextPanoService = urlNextPanoService;
            mBaseUrlPanoramas = baseUrlPanoramas;
        }

        @Override
        public float getYaw() {
            return mYaw;
        }

        @Override
        public float getPitch() {
            return mPitch;
        }

        @Override
        public String getURLService() {
            return mURLService;
        }

        @Override
        public HashMap<String, String> getParamsNearPanoService() {
            return mParams;
        }

        @Override
        public String getURLNextPanoService() {
            return mURLNextPanoService;
        }

        @Override
        public String getBaseUrlPanoramas() {
            return mBaseUrlPanoramas;
        }
    }
}
