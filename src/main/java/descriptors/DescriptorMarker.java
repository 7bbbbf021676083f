/*
 * Marker interface tying descriptors to the Annotated contract without adding any methods.
 */
package descriptors;

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotated;

public interface DescriptorMarker extends Annotated {

}
