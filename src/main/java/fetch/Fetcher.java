package fetch;

import coil.size.Size;

import kotlin.coroutines.Continuation;
import pool.Pool;
import request.Options;

/**
 * fetch is a Kotlin suspend function seen from Java: it returns either the result or a suspension
 * marker, and the continuation receives the result later.
 */
public interface Fetcher<T> {

    /**
     * @arg [data] The instance to be fetched.
     * @return 'true' if this fetcher can handle the [data].
     */
    boolean handles(T data);

    /**
     * @arg [data] The instance to be fetched.
     * @return A cache key for the [data].
     */
    String key(T data);

    /**
     * @arg [pool] The pool passed to the fetch.
     * @arg [data] The instance to be fetched.
     * @arg [size] The target size of the image to be returned.
     * @arg [options] The request's options.
     * @return Fetch the [data] instance.
     */
    Object fetch(Pool pool, T data, Size size,
                 Options options, Continuation<? super ContentService> continuation);
}
