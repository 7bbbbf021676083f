package sequences;

import java.util.Iterator;

/**
 * A sequence of values that can be iterated.
 */
public interface Sequence<T> {
    /**
     * Returns an [Iterator] that returns the values from the sequence.
     */
    Iterator<T> iterator();
}
