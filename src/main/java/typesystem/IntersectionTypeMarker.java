package typesystem;

/**
 * Tags intersection types; adds no members to TypeMarker.
 */
public interface IntersectionTypeMarker extends TypeMarker {
}
