package com.telvino;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;

/**
 * A CachePolicy can define the cache control for a given URL.
 */
public interface CachePolicy {
    /**
     * Receives the full HttpUrl, so a policy can differ by host, path or query.
     */
    CacheControl apply(HttpUrl url);
}
