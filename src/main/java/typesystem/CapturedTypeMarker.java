/*
 * Extends SimpleTypeMarker with no members of its own, acting only as a type tag.
 */
package typesystem;

import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker;

public interface CapturedTypeMarker extends SimpleTypeMarker {
}
