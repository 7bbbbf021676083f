package sequences;

import java.util.Iterator;

import markers.Marker;

/**
 * Adapts a Sequence to Iterable for for-each loops; each iterator() call goes to the source.
 */
public final class SequenceIterable implements Iterable<Object>, Marker {
    public final Sequence source;

    public SequenceIterable(Sequence source) {
        this.source = source;
    }

    @Override
    public final Iterator<Object> iterator() {
        return source.iterator();
    }
}
