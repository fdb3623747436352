/*
 * Declares CacheWritable as a memberless subtype of CacheOutput.
 */
package unnamed

interface CacheWritable : CacheOutput
