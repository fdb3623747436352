package unnamed

/**
 * Root of the writable side of the cache types; declares no members.
 */
interface CacheOutput
