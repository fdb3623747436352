/*
 * Declares memberless subtypes of CacheInput: a node and its link.
 */
package unnamed

interface CacheNode : CacheInput {
    /**
     * Referenced as CacheNode.CacheNodeLink; it does not extend CacheNode itself.
     */
    interface CacheNodeLink : CacheInput
}
