package typesystem;

import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker;

/**
 * Tags type system elements; adds no members to KotlinTypeMarker.
 */
public interface TypeSystemMarker extends KotlinTypeMarker {
}
