package lordario.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each method returns a new array without the item at pos and leaves the input unchanged. It
 * returns null for an empty array or a negative pos, and pos at or past the length throws
 * IndexOutOfBoundsException.
 */
public class ArrayUtils {
    public static String[] removeItemFromArrayAtPosition(String[] temp, int pos) {
        List<String> list = null;
        if (temp.length < 1 || pos < 0) {
            return null;
        }
        list = new ArrayList<String>(Arrays.asList(temp));
        list.remove(pos);

        temp = list.toArray(new String[list.size()]);

        return temp;
    }

    public static Object[] removeItemFromArrayAtPosition(Object[] temp, int pos) {
        List<Object> list = null;
        if (temp.length < 1 || pos < 0) {
            return null;
        }
        list = new ArrayList<Object>(Arrays.asList(temp));
        list.remove(pos);

        temp = list.toArray(new Object[list.size()]);

        return temp;
    }

    public static Boolean[] removeItemFromArrayAtPosition(Boolean[] temp, int pos) {
        List<Boolean> list = null;
        if (temp.length < 1 || pos < 0) {
            return null;
        }
        list = new ArrayList<Boolean>(Arrays.asList(temp));
        list.remove(pos);

        temp = list.toArray(new Boolean[list.size()]);

        return temp;
    }
}
