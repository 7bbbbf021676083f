package typesystem;

/**
 * Tags captured types; adds no members to SimpleTypeMarker.
 */
public interface CapturedTypeMarker extends SimpleTypeMarker {
}
