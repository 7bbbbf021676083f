/*
 * Singleton sequence with no elements: iterating yields Kotlin's empty iterator, and a snapshot
 * returns the same instance.
 */
package sequences;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;

/**
 * An empty [Sequence].
 */
public final class EmptySequence implements Sequence, ReusableSequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    private EmptySequence() {
    }

    @Override
    public final Sequence snapshot() {
        // Since nothing can change, the singleton serves as its own snapshot.
        return INSTANCE;
    }

    @Override
    public final Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
