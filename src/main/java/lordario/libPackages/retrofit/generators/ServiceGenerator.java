/*
 * Builds Retrofit service proxies that call port 8082 of a host read from the app's string
 * resources over plain HTTP and convert JSON with Gson. Both builders are static and shared, so
 * every service gets the same base URL and converter, and each createService call builds a new
 * OkHttpClient from the shared client builder.
 */
package lordario.libPackages.retrofit.generators;

import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ServiceGenerator class creates Retrofit service instances
 */

public class ServiceGenerator {

    /**
     * Resolved once when the class loads, so the application instance must already exist the first
     * time this class is used.
     */
    private static final String API_BASE_URL = "http://" + MyApplication.getInstance().getString(R.string.local_services_host) + ":8082/";
    private static final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
    private static final Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(
                            GsonConverterFactory.create()
                    );


    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null);
    }

    /**
     * With a token, the interceptor is appended to the shared builder and stays on every client
     * built after it; the public overload passes null, so no header is added.
     */
    private static <S> S createService(Class<S> serviceClass, final String authToken) {
        if (authToken != null) {
            httpClientBuilder.interceptors().add(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Authorization", authToken)
                            .method(original.method(), original.body());

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });
        }

        OkHttpClient client = httpClientBuilder.build();
        Retrofit retrofit = builder.client(client).build();
        return retrofit.create(serviceClass);
    }

}
