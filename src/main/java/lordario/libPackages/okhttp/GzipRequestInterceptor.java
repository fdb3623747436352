package lordario.libPackages.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * OkHttp interceptor that gzips request bodies. A request with a body goes out with its body
 * compressed and "Content-Encoding: gzip", replacing any encoding header the caller set, so the
 * header always matches the body. A request without a body, such as a GET, is sent unchanged.
 */
public class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        RequestBody body = originalRequest.body();
        if (body == null) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), gzip(body))
                .build();
        return chain.proceed(compressedRequest);
    }

    /**
     * Compresses body once into memory, so the new body has a known length and can be written
     * again on a retry.
     */
    private RequestBody gzip(final RequestBody body) throws IOException {
        final Buffer compressed = new Buffer();
        BufferedSink gzipSink = Okio.buffer(new GzipSink(compressed));
        body.writeTo(gzipSink);
        gzipSink.close();

        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return compressed.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(compressed.snapshot());
            }
        };
    }
}
