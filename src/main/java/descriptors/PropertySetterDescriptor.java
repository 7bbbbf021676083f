/*
 * Marker interface for property setter descriptors, adding no members to its parent interface.
 */
package descriptors;

public interface PropertySetterDescriptor extends kotlin.reflect.jvm.internal.impl.descriptors.f_2 {
}
