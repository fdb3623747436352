/*
 * Checks arrays for presence and element validity, and builds copies with one element removed.
 * Each removal overload copies the input into an ArrayList, removes one index and copies the rest
 * into a new array of the same element type, so the input array is left unchanged.
 */
package com.privovia.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import lordario.utils.StringUtils;

public class ArrayUtils {

    /**
     * A null array fails only when isRequired is set; an optional null array, an empty array, or
     * an array that is neither String[] nor Boolean[] always passes.
     */
    public static boolean isArrayOrDataValid(Object[] array, boolean isRequired, boolean isEmptyValuesError) {
        boolean isValid = true;
        if (array == null && isRequired) {
            isValid = false;
        } else if (array != null && array.length > 0) {
            if (array instanceof String[]) {
                for (String value : (String[]) array) {
                    // A null element stops the scan at once only when isEmptyValuesError is set;
                    // otherwise StringUtils.isValidString judges it.
                    if (value == null && isEmptyValuesError) {
                        isValid = false;
                        break;
                    }
                    // There is no break here, so later elements are still checked, but isValid
                    // stays false once cleared.
                    if (!StringUtils.isValidString(value)) {
                        isValid = false;
                    }
                }
            }
            if (array instanceof Boolean[]) {
                Boolean[] spamStatuses = (Boolean[])array;
                for (Boolean objectBool : spamStatuses) {
                    if (objectBool == null) {
                        isValid = false;
                    }
                }
            }
        }

        return isValid;
    }

    public static String[] removeItemFromArrayAtPosition(String[] images, int position) {
        // Empty input or a negative position returns null; a position at or past the length makes
        // remove throw IndexOutOfBoundsException, e.g. {"a","b"} with 2.
        if (images.length < 1 || position < 0) {
            return null;
        }
        List<String> imagesList = new ArrayList<>(Arrays.asList(images));
        imagesList.remove(position);
        String[] returnArrayOfImages = new String[imagesList.size()];
        returnArrayOfImages = imagesList.toArray(returnArrayOfImages);
        return returnArrayOfImages;
    }

    public static Object[] removeItemFromArrayAtPosition(Object[] images, int position) {
        if (images.length < 1 || position < 0) {
            return null;
        }
        List<Object> imagesList = new ArrayList<>(Arrays.asList(images));
        imagesList.remove(position);
        Object[] returnArrayOfImages = new Object[imagesList.size()];
        returnArrayOfImages = imagesList.toArray(returnArrayOfImages);
        return returnArrayOfImages;
    }

    public static Boolean[] removeItemFromArrayAtPosition(Boolean[] images, int position) {
        if (images.length < 1 || position < 0) {
            return null;
        }
        List<Boolean> imagesList = new ArrayList<>(Arrays.asList(images));
        // An int argument selects remove(int index), not remove(Object), so the element at
        // position is dropped, not the first matching value.
        imagesList.remove(position);
        Boolean[] returnArrayOfImages = new Boolean[imagesList.size()];
        returnArrayOfImages = imagesList.toArray(returnArrayOfImages);
        return returnArrayOfImages;
    }
}
