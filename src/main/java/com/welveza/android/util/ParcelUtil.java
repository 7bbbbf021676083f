/*
 * Writes values into a Parcel and reads them back: boolean flags, maps of Parcelable or String
 * keys to Parcelable values, Point and PointF values, and a pair type. Each write method has a
 * matching read method, and reads must run in the same order as the writes because a Parcel has no
 * field names. Maps go out as an entry count followed by their entries, and readers take the count
 * first. Point values switch layout on the SDK level, so the read must take the same branch as the
 * write.
 */
package com.welveza.android.util;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * A collection of utility methods dedicated to {@link Parcel Parcels}
 */
public class ParcelUtil {

    private ParcelUtil() {

    }

    /**
     * Reads the count that writeStringMap put first and sizes the new map to it. A negative count
     * makes the HashMap constructor throw IllegalArgumentException.
     */
    public static <V extends Parcelable> HashMap<String, V> createStringHashMap(Parcel parcel, Class<V> valueType) {

        int size = parcel.readInt();

        HashMap<String, V> map = new HashMap<>(size);
        readStringMapEntries(parcel, map, valueType, size);

        return map;

    }

    /**
     * Same as readMap, but it returns a new map sized to the count instead of filling one the
     * caller supplies.
     */
    public static <K extends Parcelable, V extends Parcelable> HashMap<K, V> createHashMap(Parcel parcel,
                                                                                          Class<K> keyType,
                                                                                          Class<V> valueType) {

        int size = parcel.readInt();

        HashMap<K, V> map = new HashMap<>(size);
        readMapEntries(parcel, map, keyType, valueType, size);

        return map;

    }

    /**
     * Any nonzero byte reads as true, so it accepts the 1 or 0 that writeBoolean writes.
     */
    public static boolean readBoolean(Parcel parcel) {

        byte boolByte = parcel.readByte();
        return boolByte != 0;

    }

    /**
     * Unlike readStringMap, this does not clear baseMap first. Existing entries stay unless a key
     * read from the parcel replaces them.
     */
    public static <K extends Parcelable, V extends Parcelable> void readMap(Parcel parcel,
                                                                            Map<K, V> baseMap,
                                                                            Class<K> keyType,
                                                                            Class<V> valueType) {

        int size = parcel.readInt();
        readMapEntries(parcel, baseMap, keyType, valueType, size);

    }

    /**
     * Counts down from mapSize - 1 to 0, so it runs exactly mapSize times and reads a key and then
     * a value, the order writeMap uses. cast throws ClassCastException when the unparcelled object
     * is not the requested type, and a repeated key keeps the last value.
     */
    private static <K extends Parcelable, V extends Parcelable> void readMapEntries(Parcel parcel,
                                                                                    Map<K, V> baseMap,
                                                                                    Class<K> keyType,
                                                                                    Class<V> valueType,
                                                                                    int mapSize) {

        for (int i = mapSize - 1; i >= 0; --i) {
            K key = keyType.cast(parcel.readParcelable(keyType.getClassLoader()));
            V value = valueType.cast(parcel.readParcelable(valueType.getClassLoader()));
            baseMap.put(key, value);
        }

    }

    public static <V extends Parcelable> void readStringMap(Parcel parcel,
                                                            Map<String, V> baseMap,
                                                            Class<V> valueType) {

        int size = parcel.readInt();
        readStringMapEntries(parcel, baseMap, valueType, size);

    }


    private static <V extends Parcelable> void readStringMapEntries(Parcel parcel,
                                                                    Map<String, V> baseMap,
                                                                    Class<V> valueType,
                                                                    int mapSize) {

        // Clearing first means the map ends up holding exactly the entries the parcel carried.
        baseMap.clear();

        for (int i = mapSize - 1; i >= 0; --i) {
            String key = parcel.readString();
            V value = valueType.cast(parcel.readParcelable(valueType.getClassLoader()));
            baseMap.put(key, value);
        }

    }

    public static Point readPoint(Parcel parcel) {
        // The two branches use different layouts, so this must take the same branch that
        // writePoint took.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            return parcel.readParcelable(Point.class.getClassLoader());
        } else {
            int[] intArray = parcel.createIntArray();
            // A null array, or one of any length other than 2, gives null. writePoint writes an
            // empty array for null, so null round-trips.
            return intArray != null && intArray.length == 2 ? new Point(intArray[0], intArray[1]) : null;
        }
    }

    public static PointF readPointF(Parcel parcel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            return parcel.readParcelable(Point.class.getClassLoader());
        } else {
            float[] floatArray = parcel.createFloatArray();
            return floatArray != null && floatArray.length == 2 ? new PointF(floatArray[0], floatArray[1]) : null;
        }
    }

    public static void writeBoolean(Parcel parcel, boolean value) {

        byte boolByte = (byte) (value ? 1 : 0);

        parcel.writeByte(boolByte);

    }

    /**
     * Layout: the size, then key and value alternately for each entry. writeParcelable stores each
     * object's class name, which readParcelable needs to rebuild it.
     */
    public static <K extends Parcelable, V extends Parcelable> void writeMap(Parcel parcel, int flags, Map<K, V> map) {

        parcel.writeInt(map.size());

        for (Map.Entry<K, V> entry : map.entrySet()) {
            parcel.writeParcelable(entry.getKey(), flags);
            parcel.writeParcelable(entry.getValue(), flags);
        }

    }

    /**
     * Same layout as writeMap, except that keys are written as plain strings.
     */
    public static <V extends Parcelable> void writeStringMap(Parcel parcel, int flags, Map<String, V> map) {

        parcel.writeInt(map.size());

        for (Map.Entry<String, V> entry : map.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeParcelable(entry.getValue(), flags);
        }

    }

    public static void writePoint(Parcel parcel, int flags, Point value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            parcel.writeParcelable(value, flags);
        } else {
            // A zero-length array marks null, and readPoint turns it back into null.
            int[] intArray = value != null ? new int[]{value.x, value.y} : new int[0];
            parcel.writeIntArray(intArray);
        }
    }

    public static void writePointF(Parcel parcel, int flags, PointF value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            parcel.writeParcelable(value, flags);
        } else {
            float[] floatArray = value != null ? new float[]{value.x, value.y} : new float[0];
            parcel.writeFloatArray(floatArray);
        }
    }

    /**
     * Writes each element together with its class name, so the pair can be rebuilt without knowing
     * F and S up front.
     */
    public static class ParcelablePair<F extends Parcelable, S extends Parcelable>
            extends Pair<F, S>
            implements Parcelable {

        public ParcelablePair(@NonNull F first, @NonNull S second) {
            super(first, second);
        }

        protected ParcelablePair(Parcel in) {
            // Java evaluates arguments left to right, so first is read before second, the same
            // order writeToParcel uses.
            this(readParcelable(in), readParcelable(in));
        }

        /**
         * Reads the class name that writeToParcel put before the object and unparcels the next
         * object with that class's loader. A name that Class.forName cannot resolve surfaces as a
         * RuntimeException.
         */
        public static final <T extends Parcelable> T readParcelable(Parcel in) {
            try {
                return in.readParcelable(Class.forName(in.readString()).getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Failed to find class when unparcelling", e);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each class name must come directly before its object, because readParcelable
            // consumes them as a name-then-object pair.
            dest.writeString(first.getClass().getName());
            dest.writeParcelable(first, 0);
            dest.writeString(second.getClass().getName());
            dest.writeParcelable(second, 0);
        }

        /**
         * Parcelable requires a static CREATOR. This one rebuilds the pair through the Parcel
         * constructor.
         */
        public static final Creator<ParcelablePair> CREATOR = new Creator<ParcelablePair>() {
            @Override
            public ParcelablePair createFromParcel(Parcel in) {
                return new ParcelablePair(in);
            }

            @Override
            public ParcelablePair[] newArray(int size) {
                return new ParcelablePair[size];
            }
        };
    }
}
