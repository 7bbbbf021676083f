/*
 * Annotated value parameter exposing its type holder and a substitution that yields a ParamSubst.
 */
package descriptors;

import impl.ParamSubst;
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor;
import receivers.TypeHolder;

public interface ValueParameterDescriptor extends DescriptorMarker {

    TypeHolder getValue();

    ParamSubst substitute(TypeSubstitutor substitutor);
}
