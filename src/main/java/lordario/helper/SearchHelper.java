/*
 * Groups places by days since their modification date and returns the counts as {recent (up to 7
 * days), unread (8 to 14), old (over 14), number of non-empty groups among unread and old}; for
 * example, ages of 2, 10, 20 and 30 days give {1, 1, 2, 2}.
 */
package lordario.helper;

import java.util.ArrayList;

import lordario.structures.app.Place;
import lordario.utils.DateTimeUtils;

public class SearchHelper {

    public static int[] categoriesByDate(ArrayList<Place> placesList) {
        int[] cat = new int[4];
        int unread = 0, recent = 0, old = 0;
        for (int i = 0; i < placesList.size(); i++) {

            int days = DateTimeUtils.getTimeDiffInDaysFromCurrentTime(placesList.get(i).getDateModified());

            if (days <= 7) recent++;
            else if (days <= 14) unread++;
            else old++;
        }
        // Number of non-empty categories besides the recent one
        int count = 0;
        if (unread > 0) {
            count++;
        }
        if (old > 0) {
            count++;
        }
        cat[0] = recent;
        cat[1] = unread;
        cat[2] = old;
        cat[3] = count;
        return cat;
    }
}
