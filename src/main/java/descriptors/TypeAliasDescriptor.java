/*
 * Class-like alias exposing its underlying and expanded types and the class descriptor behind it.
 */
package descriptors;

import app.types2.SimpleTypeBase;

public interface TypeAliasDescriptor extends ClassLikeDescriptor {

    ClassDescriptor getClassDescriptor();

    SimpleTypeBase getUnderlyingType();

    SimpleTypeBase getExpandedType();
}
