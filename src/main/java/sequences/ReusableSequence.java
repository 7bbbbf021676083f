/*
 * Sequence that can also hand out a snapshot of itself as another sequence.
 */
package sequences;

public interface ReusableSequence<T> extends Sequence<T> {
    Sequence snapshot();
}
