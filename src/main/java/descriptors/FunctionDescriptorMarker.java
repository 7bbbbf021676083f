/*
 * Marker interface for function descriptors, adding no members to its parent interface.
 */
package descriptors;

public interface FunctionDescriptorMarker extends kotlin.reflect.jvm.internal.impl.descriptors.f_2 {
}
