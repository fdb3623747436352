/*
 * Returns a copy of a String, Object or Boolean array with one position removed, by copying the
 * array into an ArrayList, removing the entry, and turning the list back into a new array, so the
 * input array is left unchanged.
 */
package lordario.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils {
    /**
     * Returns null for an empty array or a negative position, while a position at or past the end
     * throws IndexOutOfBoundsException from list.remove.
     */
    public static String[] removeItemFromArrayAtPosition(String[] array, int pos) {
        List<String> list = null;
        if (array.length < 1 || pos < 0) {
            return null;
        }
        list = new ArrayList<String>(Arrays.asList(array));
        list.remove(pos);

        return list.toArray(new String[list.size()]);
    }

    public static Object[] removeItemFromArrayAtPosition(Object[] array, int pos) {
        List<Object> list = null;
        if (array.length < 1 || pos < 0) {
            return null;
        }
        list = new ArrayList<Object>(Arrays.asList(array));
        list.remove(pos);

        return list.toArray(new Object[list.size()]);
    }

    public static Boolean[] removeItemFromArrayAtPosition(Boolean[] array, int pos) {
        List<Boolean> list = null;
        if (array.length < 1 || pos < 0) {
            return null;
        }
        list = new ArrayList<Boolean>(Arrays.asList(array));
        list.remove(pos);

        return list.toArray(new Boolean[list.size()]);
    }
}
