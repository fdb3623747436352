/*
 * Callback for a tap on a grid cell, given the cell's adapter position.
 */
package com.privovia.library;

public interface OnItemClickListener {
    void onItemClick(int position);
}
