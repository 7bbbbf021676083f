package coroutine.internal

/** All elements of the iterator, read once when this file's class is loaded. */
@Suppress("UNCHECKED_CAST")
val items: Collection<kotlinx.coroutines.CoroutineExceptionHandler> =
    java.util.ServiceLoader.load(kotlinx.coroutines.CoroutineExceptionHandler::class.java, kotlinx.coroutines.CoroutineExceptionHandler::class.java.classLoader).iterator().asSequence().toList() as Collection<kotlinx.coroutines.CoroutineExceptionHandler>
