package lordario.constants;

/**
 * this class contains constants for cache
 */

public class CacheConstants {
    /**
     * This works out to 1024 * 1024 * 50 = 52,428,800 bytes, computed in int and then widened to
     * long. A size above 2047 MB would overflow before the widening.
     */
    public static final long CACHE_SIZE_MAPS = 1024 * 1024 * 50; // 50 MB
}
