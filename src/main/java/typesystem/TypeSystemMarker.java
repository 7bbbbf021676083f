package typesystem;

/**
 * Tags type system elements; adds no members to TypeMarker.
 */
public interface TypeSystemMarker extends TypeMarker {
}
