/*
 * A model element that offers a raw member list, an event, a structure, and dispose and reset
 * calls.
 */
package descriptors.model;

import java.util.ArrayList;

public interface ClassDescriptorHolder extends ModelElement {
    void dispose();

    ArrayList getMembers();

    names.Event2 getEvent();

    void reset();

    kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.a_2 getStructure();
}
