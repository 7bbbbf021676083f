/*
 * Generic contract for descriptors that yield a T when a type substitutor is applied.
 */
package descriptors;

import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor;

public interface Substitutable<T extends DescriptorBase> {

    T substitute(TypeSubstitutor substitutor);
}
