/*
 * Supplies one ImageFragment per gallery image to a pager. It keeps a list of image indexes, so
 * pages can be removed while each remaining page still loads the image index it started with.
 */
package com.privovia.library;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ImageFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    // FIELDS
    private final ArrayList<Integer> page_indexes;
    private int NUM_ITEMS;

    // LOGIC
    public ImageFragmentStatePagerAdapter(FragmentManager fragmentManager, String[] image_names) {
        super(fragmentManager);
        NUM_ITEMS = image_names.length;
        page_indexes = new ArrayList<Integer>();
        for (int i = 0; i < NUM_ITEMS; i++) {
            page_indexes.add(i);
        }
    }

    @Override
    public int getCount() {
        return page_indexes.size();
    }

    //Fragment at position
    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(page_indexes.get(position));
    }

    public void removePage(int position) {
        // position is an int, so this removes by list position, not by value. For example,
        // removePage(1) on [0, 1, 2] leaves [0, 2], and page 1 then shows image 2.
        page_indexes.remove(position);
        notifyDataSetChanged();
    }

    // Makes the pager recreate every fragment after a data change
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
