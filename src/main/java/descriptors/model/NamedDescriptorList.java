/*
 * A named descriptor that also carries a raw list, whose elements callers must cast.
 */
package descriptors.model;

import java.util.ArrayList;

public interface NamedDescriptorList extends NamedDescriptor {
    ArrayList getList();
}
