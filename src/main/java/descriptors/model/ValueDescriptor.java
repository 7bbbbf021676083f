/*
 * A declaration with a type descriptor and a flag for having a default.
 */
package descriptors.model;

public interface ValueDescriptor extends DeclarationDescriptor {
    boolean hasDefault();

    TypeDescriptor getType();
}
