/*
 * General helpers: equality that tolerates null, comparison of dot-separated numeric versions
 * returning VersionResult codes, a float zero test against a fixed epsilon, a reflective lookup of
 * the class a subclass binds to a generic superclass's first type parameter, and power-of-two bit
 * tricks on int.
 */
package com.welveza.android.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A collection of utility methods.
 */
public class Util {

    public static final float FLOAT_EPSILON = 0.00000001f;


    private Util() {

    }

    public static boolean isEqual(Object object1, Object object2) {

        if (object1 == null && object2 == null) {
            return true;
        } else if (object1 != null && object2 != null && object1.equals(object2)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Compares two dot-separated numeric versions, returning one of the {@link VersionResult} values.
     * Missing parts count as 0.
     */
    public static int compareVersions(String baseVer, String comparedVer) {

        String[] baseVArr =  StringUtil.isNotEmpty(baseVer) ? baseVer.split("\\.") : new String[0];
        String[] compareVArr = StringUtil.isNotEmpty(comparedVer) ? comparedVer.split("\\.") : new String[0];

        // An empty version only compares with another empty one: ("", "") gives EQUAL through an
        // empty loop, while ("", "1") gives INCOMPARABLE.
        if (baseVArr.length != compareVArr.length && (baseVArr.length == 0 || compareVArr.length == 0)) {
            return VersionResult.INCOMPARABLE;
        }

        int len = Math.max(baseVArr.length, compareVArr.length);
        for (int i = 0; i < len; i++) {

            int baseV;
            int compareV;
            // Parts are parsed one pair at a time, so a bad part only matters if the loop reaches
            // it: "1.a" vs "2.b" gives BELOW, but "1.a" vs "1.b" gives INCOMPARABLE.
            try {
                baseV = i < baseVArr.length ? Integer.parseInt(baseVArr[i]) : 0;
                compareV = i < compareVArr.length ? Integer.parseInt(compareVArr[i]) : 0;
            } catch (NumberFormatException nfe) {
                return VersionResult.INCOMPARABLE;
            }

            // Parts compare as numbers, not text: "1.10" is ABOVE "1.9", and "1.2" vs "1.2.0" is
            // EQUAL.
            if (baseV < compareV) {
                return VersionResult.BELOW;
            } else if (baseV > compareV) {
                return VersionResult.ABOVE;
            }

        }

        return VersionResult.EQUAL;

    }

    public static boolean isFloatZero(float value) {

        // The tolerance is absolute, not relative: 1e-9f counts as zero and 1e-7f does not.
        return Math.abs(value) < FLOAT_EPSILON;

    }

    /**
     * The class that subclass, or one of its superclasses, gives for the first type parameter of
     * genericBase; Object.class when that parameter is left a type variable.
     */
    public static Class<?> getTypeArgument(Class<?> subclass, Class<?> genericBase) {
        Class<?> type = subclass;
        // genericBase must be a proper superclass of subclass. Otherwise the walk passes Object,
        // reaches null and throws NullPointerException.
        while (type.getSuperclass() != genericBase) {
            type = type.getSuperclass();
        }
        Type argument = type.getGenericSuperclass() instanceof ParameterizedType
                ? ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0] : null;
        // A parameterized argument such as List<String> is reduced to its raw class, List.
        if (argument instanceof ParameterizedType) {
            argument = ((ParameterizedType) argument).getRawType();
        }
        return argument instanceof Class ? (Class<?>) argument : Object.class;
    }

    public static boolean isPowerOfTwo(int value) {

        // value - 1 flips the lowest set bit and every bit below it, so the AND is zero only when
        // a single bit is set: 8 & 7 = 0, but 6 & 5 = 4. Integer.MIN_VALUE, whose only set bit is
        // the sign bit, also gives true.
        return value != 0 && (value & (value - 1)) == 0;

    }

    public static int lowerPowerOfTwo(int i) {

        int upper = upperPowerOfTwo(i);
        // Halving the upper power means exact powers step down: 5 gives 8 >> 1 = 4, and 8 also
        // gives 4.
        return upper >> 1;

    }

    public static int upperPowerOfTwo(int i) {

        // Spreads the highest set bit of (i - 1) into all lower bits, then adds one

        i--;
        // Example: 5 becomes 4 (100), spreads to 111 = 7, and adding one gives 8. The initial
        // decrement keeps exact powers, so 8 stays 8. 0 gives 0, and inputs above 2^30 overflow to
        // Integer.MIN_VALUE.
        i |= i >> 1;
        i |= i >> 2;
        i |= i >> 4;
        i |= i >> 8;
        i |= i >> 16;

        return ++i;

    }

    /**
     * SOURCE retention drops the annotation after compilation. Its constants are the plain int
     * codes that compareVersions returns.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VersionResult {

        int BELOW = -1;
        int EQUAL = 0;
        int ABOVE = 1;
        int INCOMPARABLE = 2;

    }

}
