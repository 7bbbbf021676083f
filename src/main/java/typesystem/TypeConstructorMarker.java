package typesystem;

/**
 * Tags type constructors; adds no members to SimpleTypeMarker.
 */
public interface TypeConstructorMarker extends SimpleTypeMarker {
}
