package disposables;

import io.reactivex.disposables.Disposable;

/**
 * Once the container is disposed, add() disposes its argument and returns false. delete() disposes
 * what it removes; remove() leaves it undisposed.
 */
public interface DisposableContainer {

    /**
     * Adds a Disposable to this container or disposes it if the
     * container has been disposed.
     *
     * @param d the disposable to add
     *
     * @return true if successful, false if this container has been
     *         disposed
     */
    boolean add(Disposable d);

    /**
     * Removes and disposes the given Disposable if it is part of
     * this container.
     *
     * @param d the disposable to delete and dispose, not null
     *
     * @return true if the operation was successful
     */
    boolean delete(Disposable d);

    /**
     * Removes (but does not dispose) the given Disposable if it is part of
     * this container.
     *
     * @param d the disposable to remove, not null
     *
     * @return true if the operation was successful
     */
    boolean remove(Disposable d);
}
