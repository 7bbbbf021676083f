/*
 * Helpers that merge collections into insertion-ordered sets and gather non-empty member scopes
 * into a compact list.
 */
package app.util

import kotlin.reflect.jvm.internal.impl.utils.SmartList as CompactList
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope

/**
 * A LinkedHashSet receiver is changed in place, while any other receiver is copied first; an empty
 * argument returns the receiver unchanged, even null.
 */
fun <T> Collection<T>?.union(collection: Collection<T>) = when {
    collection.isEmpty() -> this
    this == null -> collection
    this is LinkedHashSet<T> -> this.apply { this.addAll(collection) }
    else -> LinkedHashSet(this).apply { addAll(collection) }
}

/**
 * Skips nulls and the empty scope; any other element must be a MemberScope.
 */
fun ArrayList<*>.toScopeSet(): CompactList<MemberScope> {
    val scopeSet = CompactList<MemberScope>()
    for(scope in this) {
        if(scope != null && scope != MemberScope.Empty.INSTANCE) {
            scopeSet.add(scope as MemberScope)
        }
    }
    return scopeSet
}
