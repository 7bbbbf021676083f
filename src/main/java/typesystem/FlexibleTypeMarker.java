package typesystem;

/**
 * Tags flexible types; adds no members to TypeMarker.
 */
public interface FlexibleTypeMarker extends TypeMarker {

}
