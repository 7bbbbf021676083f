package typesystem;

import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker;

/**
 * Tags intersection types; adds no members to KotlinTypeMarker.
 */
public interface IntersectionTypeMarker extends KotlinTypeMarker {
}
