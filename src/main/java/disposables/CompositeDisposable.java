package disposables;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.disposables.Disposable;

/**
 * A disposable container that can hold onto multiple other disposables.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Null after the no-arg constructor until the first add(), and null again after dispose().
     * After construction it is changed only while holding this object's lock.
     */
    public LinkedList<Disposable> list;

    /**
     * Volatile so the unlocked checks see dispose() without taking the lock. It only ever goes
     * from false to true.
     */
    public volatile boolean disposed;

    public CompositeDisposable() {
    }

    /**
     * Constructs a CompositeDisposable with the given array of Disposables.
     *
     * @param resources the array of Disposables to start with
     *
     * @throws NullPointerException if resources is null
     */
    public CompositeDisposable(Disposable... resources) {
        // reads ObjectHelper's static state before anything else
        if (resources == null) {
            throw new NullPointerException("resources is null");
        }
        list = new LinkedList<Disposable>();
        for (Disposable d : resources) {
            ObjectHelper.requireNonNull(d, "Disposable item is null");
            list.add(d);
        }
    }

    /**
     * Constructs a CompositeDisposable with the given Iterable of Disposables.
     *
     * @param disposables the Iterable of Disposables to start with
     *
     * @throws NullPointerException if disposables is null
     */
    public CompositeDisposable(Iterable<? extends Disposable> disposables) {
        if (disposables == null) {
            throw new NullPointerException("resources is null");
        }
        list = new LinkedList<Disposable>();
        for (Disposable d : disposables) {
            ObjectHelper.requireNonNull(d, "Disposable item is null");
            list.add(d);
        }
    }

    @Override
    public void dispose() {
        // Fast path without the lock. The check is repeated under the lock so that only one caller
        // detaches the list.
        if (disposed) {
            return;
        }
        List<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            // The list is detached under the lock and its items are disposed outside it, so child
            // dispose() calls never run while the lock is held.
            set = list;
            list = null;
        }

        if (set != null) {
            List<Throwable> errors = null;
            for (Disposable d : set) {
                try {
                    d.dispose();
                } catch (Throwable e) {
                    // Fatal errors propagate at once. Other errors are collected so every
                    // remaining child still gets disposed.
                    Exceptions.throwIfFatal(e);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(e);
                }
            }
            if (errors != null) {
                // A single failure is rethrown by itself. Two or more failures are bundled into
                // one CompositeException.
                if (errors.size() == 1) {
                    throw ExceptionHelper.wrapOrThrow(errors.get(0));
                }
                throw new CompositeException(errors);
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Adds a disposable to this container or disposes it if the
     * container has been disposed.
     *
     * @param disposable the disposable candidate
     *
     * @return true if the disposable was successfully added, false
     *         if the container has been disposed
     */
    @Override
    public boolean add(Disposable disposable) {
        if (!disposed) {
            synchronized (this) {
                // Checked again under the lock to close the race with a concurrent dispose().
                if (!disposed) {
                    LinkedList<Disposable> set = list;
                    if (set == null) {
                        set = new LinkedList<Disposable>();
                        list = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        // Reached only when the container is already disposed, so the item is disposed right away
        // instead of being kept.
        disposable.dispose();
        return false;
    }

    /**
     * Removes the disposable without calling dispose on it.
     *
     * @param disposable the disposable to remove, not null
     *
     * @return true if successful, false if the disposable was not in
     *         this container
     */
    @Override
    public boolean remove(Disposable disposable) {
        if (disposable == null) {
            throw new NullPointerException("Disposable item is null");
        }
        // A disposed container holds nothing, so there is nothing to remove.
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List<Disposable> set = list;
            // LinkedList.remove drops only the first equal element. An item added twice stays in
            // the list once.
            if (set == null || !set.remove(disposable)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes and disposes the disposable if it is part of this
     * container.
     *
     * @param disposable the disposable to delete, not null
     *
     * @return true if successful, false if the disposable was not part
     *         of this container
     */
    @Override
    public boolean delete(Disposable disposable) {
        // Disposes only after a successful removal, so an item that is not in this container is
        // left untouched.
        if (remove(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }
}
