/*
 * Keeps one process-wide OkHttp client that pins one certificate for a single host, adds a
 * GzipRequestInterceptor, and applies 30-second connect, write and read timeouts. getInstance
 * creates the helper on its first call and returns that same helper afterwards, so the first
 * context passed in is the one kept. execute builds a tagged GET or a form-encoded POST and
 * enqueues it, and the outcome reaches the caller's NetworkCallBacks on an OkHttp worker thread.
 * cancel and cancelAll stop only the calls still waiting in the dispatcher queue.
 */
package lordario.libPackages.okhttp;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.utils.StringUtils;

public class OKHttpHelper {

    //inner classes
    public enum Method {
        GET,
        POST_REST
    }
    //constants
    public static final String PUBLIC_SSL_KEY = "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=";
    public static final String HOST = "api.geoservice.example";
    /**
     * Pins apply only to HOST, so connections to other hosts are not pinned.
     */
    private final CertificatePinner certificatePinner;
    //globals
    private static OKHttpHelper mInstance;
    /**
     * Read on every execute to look up the language preference.
     */
    private final Context mContext;
    //request
    private OkHttpClient okHttpClient;

    private OKHttpHelper(Context context) {
        mContext = context;
        // Setup instance
        certificatePinner = new CertificatePinner.Builder()
                .add(HOST, PUBLIC_SSL_KEY)
                .build();

        okHttpClient = new OkHttpClient.Builder()
                                .addInterceptor(new GzipRequestInterceptor())
                                .certificatePinner(certificatePinner)
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .writeTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .build();
    }

    /**
     * Adds each map entry to a form body in the map's iteration order; an empty map gives an empty
     * form body rather than no body.
     */
    private FormBody.Builder getFormBodyBuilderForParams(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /**
     * The context is used only when the helper does not exist yet; later calls ignore their
     * argument.
     */
    public static OKHttpHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OKHttpHelper(context);
        }
        return mInstance;
    }

    /**
     * Compares the tag given to execute with equals, and only against queued calls, not calls
     * already running; a null tag cancels nothing.
     */
    public void cancel(String tag) {
        if (tag == null) {
            return;
        }
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    public void cancelAll() {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }

    //network configuration
    public void execute(int mType, String  mURL, String mTag, Map<String, String> mParams, final NetworkCallsProvider.NetworkCallBacks mCallBacks) {
        // A bad URL or a missing callback drops the request silently: nothing is enqueued and no
        // callback fires.
        if (!StringUtils.isValidWebURL(mURL) || mCallBacks == null)
            return;

        //configure
        Method mMethod = mType == 0 ? Method.GET : Method.POST_REST;

        //request builder
        Request.Builder mBuilder = new Request.Builder();
        // X-Lang is "ur" while the Urdu preference is on and "en" otherwise, read again for each
        // request.
        mBuilder
                .url(mURL)
                .tag(mTag)
                .addHeader("Content-Encoding", "gzip, deflate")
                .addHeader("X-Lang", AppPreferences.getInstance(mContext).isUrduEnabled() ? "ur" : "en");

        // A POST needs parameters: with null params the request is abandoned and no callback
        // fires, while a GET never gets a body and ignores params.
        if (mMethod == Method.POST_REST && mParams != null) {
            FormBody.Builder builder = getFormBodyBuilderForParams(mParams);
            mBuilder.post(builder.build());
        } else if (mMethod == Method.POST_REST)
            return;

        //executable request
        Call call = okHttpClient.newCall(mBuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mCallBacks.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for every HTTP status, so the body is read in full and
                // passed to onSuccess even for a 404 page.
                mCallBacks.onSuccess(response.body().string());
            }
        });
    }


}
