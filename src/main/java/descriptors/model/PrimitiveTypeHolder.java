/*
 * A type descriptor whose getType returns a Kotlin built-in PrimitiveType.
 */
package descriptors.model;

import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType;

public interface PrimitiveTypeHolder extends TypeDescriptor {
    PrimitiveType getType();
}
