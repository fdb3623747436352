package unnamed

/**
 * Root of the readable side of the cache types; declares no members.
 */
interface CacheInput
