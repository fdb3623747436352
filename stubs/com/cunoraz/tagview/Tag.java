// Stand-in for TagView's Tag (the library is not served here): one tag and how TagView draws it.
package com.cunoraz.tagview;

import android.graphics.Color;

/**
 * Tag shown by a TagView.
 */
public class Tag {
    public String text;
    /**
     * Whether the tag shows a delete mark.
     */
    public boolean isDeletable = false;
    public int layoutColor = Color.GRAY;
    public int layoutColorPress = Color.DKGRAY;
    public int tagTextColor = Color.WHITE;

    public Tag(String text) {
        this.text = text;
    }
}
