/*
 * Both extension functions on b_2 read b_2.a_2.a. recordScopeLookup first calls c().b() on the
 * scope owner and b() on the name, discarding the results.
 */
package resolution.lookup

import g3.e_2
import descriptors.w_2
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import r2.b_2

fun b_2.recordLookup(from: NoLookupLocation, scopeOwner: j2.b_2, name: e_2) {
    b_2.a_2.a
}

fun b_2.recordScopeLookup(from: NoLookupLocation, scopeOwner: w_2, name: e_2) {
    scopeOwner.c().b()
    name.b()
    b_2.a_2.a
}
