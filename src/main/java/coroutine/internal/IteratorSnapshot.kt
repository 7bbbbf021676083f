package coroutine.internal

/** All elements of the iterator, read once when this file's class is loaded. */
@Suppress("UNCHECKED_CAST")
val items: Collection<l4.v> =
    com.google.android.gms.internal.pal.a_2.g().asSequence().toList() as Collection<l4.v>
