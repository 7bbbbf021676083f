package typesystem;

import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker;

/**
 * Tags flexible types; adds no members to KotlinTypeMarker.
 */
public interface FlexibleTypeMarker extends KotlinTypeMarker {

}
