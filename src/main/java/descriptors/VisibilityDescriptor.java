/*
 * Declaration that also reports its visibility; ClassLikeDescriptor builds on it.
 */
package descriptors;

public interface VisibilityDescriptor extends DeclarationDescriptor {

    Visibility getVisibility();
}
