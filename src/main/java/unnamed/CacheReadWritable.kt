/*
 * Declares CacheReadWritable, adding no members to CacheReadable; it does not extend
 * CacheWritable.
 */
package unnamed

interface CacheReadWritable : CacheReadable
