/*
 * Declares CacheStore as a memberless subtype of CacheOutput.
 */
package unnamed

interface CacheStore : CacheOutput
