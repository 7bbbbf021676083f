/*
 * Contract for a holder that supplies a value and reports whether it has been initialized.
 */
package values;

public interface ValueHolder<T> {

    T getValue();

    boolean isInitialized();
}
