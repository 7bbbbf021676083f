package sequences;

import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import values.UnitValue;

/**
 * A scope in which a builder yields values.
 */
public abstract class SequenceBuilder<T> {
    /**
     * Yields a single [value].
     */
    public abstract CoroutineSingletons suspendYield(Object value,
            Continuation continuation);

    /**
     * Yields all values of the given [iterator].
     */
    public abstract Object yieldAll(Iterator<? extends T> iterator,
            Continuation<? super UnitValue> continuation);
}
