/*
 * Visitor over descriptor kinds: each typed visit method takes a descriptor plus caller data of
 * type D and returns a result of type R, so one visitor can compute any value across package
 * fragments, classes, callables, parameters, receivers and aliases.
 */
package descriptors;

public interface DescriptorVisitor<R, D> {

    R visitPackageFragment(PackageFragmentDescriptor packageFragmentDescriptor, D data);

    /**
     * Unlike the other methods this one is untyped, taking any object with a VisitContext and
     * returning Object rather than R.
     */
    Object visitObject(Object o, VisitContext context);

    R visitConstructor(kotlin.reflect.jvm.internal.impl.descriptors.c_2 constructorDescriptor, D data);

    R visitFunction(FunctionDescriptorMarker functionDescriptor, D data);

    R visitProperty(PropertyDescriptor propertyDescriptor, D data);

    R visitClass(kotlin.reflect.jvm.internal.impl.descriptors.e_2 classDescriptor, D data);

    R visitClassDescriptor(ClassDescriptor classDescriptor, D data);

    R visitPackageView(kotlin.reflect.jvm.internal.impl.descriptors.h_2 packageViewDescriptor, D data);

    R visitValueParameter(ValueParameterDescriptor valueParameterDescriptor, D data);

    R visitTypeAlias(TypeAliasDescriptor typeAliasDescriptor, D data);

    R visitReceiver(ReceiverDescriptor receiverDescriptor, D data);

    R visitTypeParameter(TypeParameterDescriptor typeParameterDescriptor, D data);

    R visitSetter(PropertySetterDescriptor propertySetterDescriptor, D data);
}
