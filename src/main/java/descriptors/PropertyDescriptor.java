/*
 * Describes a property as a callable member, exposing its backing and delegate fields, getter,
 * setter and value parameters.
 */
package descriptors;

import java.util.ArrayList;

import impl.PropertyGetter;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor;

public interface PropertyDescriptor extends CallableMemberDescriptor, kotlin.reflect.jvm.internal.impl.descriptors.i_2 {

    BackingField getBackingField();

    ArrayList getValueParameters();

    PropertySetterDescriptor getSetter();

    PropertyGetter getGetter();

    /**
     * Substitution and getOriginal are narrowed to return PropertyDescriptor, so callers keep the
     * property type without casting.
     */
    PropertyDescriptor substitute(TypeSubstitutor typeSubstitutor);

    BackingField getDelegateField();

    PropertyDescriptor getOriginal();
}
