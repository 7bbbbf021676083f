package nz.co.obretor.ondemand.play.model;

/**
 * Describes possible results of a login request.
 */
public enum LoginResult {
    /**
     * The user is allowed access.
     */
    ALLOWED,

    /**
     * The user's access has expired.
     */
    EXPIRED,

    /**
     * Not a signed-in user.
     */
    ANONYMOUS,

    /**
     * User is not allowed to consume this resource.
     */
    UNAUTHORIZED,

    /**
     * The server is currently unavailable.
     */
    SERVER_UNAVAILABLE;
}
