/*
 * Gives one pager tab per search-result category, backed by a map from category name to places.
 * Both getItem and getPageTitle copy the LinkedHashMap's key set into a list and index it, so
 * positions follow insertion order and page n and its title refer to the same category. The
 * allSearchResult argument is accepted but not stored.
 */
package lordario.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.miratix.tplmaps.FragmentSearchResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import lordario.structures.app.Place;

public class PagerAdapterSearchResult extends FragmentStatePagerAdapter {

    private LinkedHashMap<String, ArrayList<Place>> catWisePlace;

    public PagerAdapterSearchResult(FragmentManager fm, ArrayList<Place> allSearchResult,
                                   LinkedHashMap<String, ArrayList<Place>> catWisePlace) {
        super(fm);
        this.catWisePlace = catWisePlace;
    }

    @Override
    public int getCount() {
        return catWisePlace.size();
    }

    @Override
    public Fragment getItem(int position) {
        // one result list fragment per category

        String cat = new ArrayList<String>(catWisePlace.keySet()).get(position);
        ArrayList<Place> data = catWisePlace.get(cat);
        Fragment fragment = new FragmentSearchResult();
        Bundle args = new Bundle();
        // The category's places reach FragmentSearchResult as its arguments under the "list" key.
        args.putParcelableArrayList("list",data);
        fragment.setArguments(args);

        return fragment ;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String category = new ArrayList<String>(catWisePlace.keySet()).get(position);
        int count = catWisePlace.get(category).size();
        // For example, a category holding 3 places is titled "Parks (3)".
        return category + " ("+ count + ")";
    }
}
