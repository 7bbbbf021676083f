package com.welveza.android.util;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * Helpers for int arrays used as small sets. Arrays are never changed in place: append and
 * removeAt return a new array.
 */
public class CollectionUtil {

    private CollectionUtil() {}

    /**
     * The index of the first occurrence of value, or -1.
     */
    public static int indexOf(@NonNull int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static boolean contains(@NonNull int[] array, int value) {
        return indexOf(array, value) != -1;
    }

    /**
     * A copy of array with value added at the end.
     */
    @NonNull
    public static int[] append(@NonNull int[] array, int value) {
        int[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }

    /**
     * A copy of array without the element at index.
     */
    @NonNull
    public static int[] removeAt(@NonNull int[] array, int index) {
        int[] result = new int[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }
}
