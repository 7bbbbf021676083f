/*
 * Adapts a sequence to Iterable so it works in for-each loops; each iterator call delegates to the
 * source sequence's iterator.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class SequenceIterable implements Iterable<Object>, KMappedMarker {
    public final Sequence source;

    public SequenceIterable(Sequence source) {
        this.source = source;
    }

    @Override
    public final Iterator<Object> iterator() {
        return source.iterator();
    }
}
