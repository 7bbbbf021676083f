/*
 * A declaration with a type descriptor, a varargs flag and a clearBounds() call.
 */
package descriptors.model;

public interface ValueParameterDescriptor extends DeclarationDescriptor {
    void clearBounds();

    TypeDescriptor getType();

    boolean isVarargs();
}
