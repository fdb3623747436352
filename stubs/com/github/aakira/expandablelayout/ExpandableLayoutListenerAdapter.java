// Stand-in for ExpandableLayout's ExpandableLayoutListenerAdapter (the library is not served
// here): told when an ExpandableLinearLayout starts to open or close. Both do nothing unless
// overridden.
package com.github.aakira.expandablelayout;

/**
 * Listener of an ExpandableLinearLayout.
 */
public abstract class ExpandableLayoutListenerAdapter {

    /**
     * The layout starts to open.
     */
    public void onPreOpen() {
    }

    /**
     * The layout starts to close.
     */
    public void onPreClose() {
    }
}
