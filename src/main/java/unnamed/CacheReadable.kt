/*
 * Declares CacheReadable as a memberless subtype of CacheInput.
 */
package unnamed

interface CacheReadable : CacheInput
