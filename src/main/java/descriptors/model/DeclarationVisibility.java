/*
 * Gives a model element its abstract, final and static flags and its visibility level.
 */
package descriptors.model;

import descriptors.VisibilityLevel;

public interface DeclarationVisibility extends ModelElement {
    boolean isAbstract();

    boolean isFinal();

    boolean isStatic();

    VisibilityLevel getVisibility();
}
