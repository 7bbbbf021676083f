/*
 * A model element whose type parameters come back as a raw ArrayList.
 */
package descriptors.model;

import java.util.ArrayList;

public interface TypeParameterOwner extends ModelElement {
    ArrayList getTypeParameters();
}
