/*
 * Data for one grid cell: a thumbnail URL and who added it, which may be null.
 */
package com.privovia.library;

public class Item {
    // FIELDS
    public String imageUrl;
    public String addedBy;

    // LOGIC
    public Item(String imageUrl, String addedBy) {
        this.imageUrl = imageUrl;
        this.addedBy = addedBy;
    }
}
