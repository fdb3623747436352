package lordario.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lordario.structures.app.Place;

/**
 * List conversions for the search and route screens.
 */
public class ListUtils {

	/**
	 * A new list of Object holding the same items in the same order, for adapters that mix item
	 * types. Null gives an empty list.
	 */
	public static ArrayList<Object> makeArrayListObjects(List<?> list) {
		ArrayList<Object> objects = new ArrayList<>();
		if (list != null)
			objects.addAll(list);
		return objects;
	}

	/**
	 * A new list without repeated places, keeping the first of each in the original order. Two
	 * places are the same when their names match, ignoring case and surrounding white space, and
	 * their coordinates agree to four decimals (about 11 m), so a recent search and a server
	 * result for one place give one row. Null places are dropped, and a null list gives an empty
	 * one.
	 */
	public static ArrayList<Place> removesDuplicationOfPlacesByProperty(ArrayList<Place> places) {
		ArrayList<Place> uniquePlaces = new ArrayList<>();
		if (places == null)
			return uniquePlaces;

		Set<String> seenKeys = new HashSet<>();
		for (Place place : places) {
			if (place == null)
				continue;
			String name = place.getName() == null ? "" : place.getName().trim().toLowerCase(Locale.getDefault());
			String key = name + "|" + Math.round(place.getY() * 10000) + "|" + Math.round(place.getX() * 10000);
			if (seenKeys.add(key))
				uniquePlaces.add(place);
		}
		return uniquePlaces;
	}
}
