package appversion;

/**
 * Asks the visible BaseActivity to log the user out.
 */
public final class LogoutEvent {

    public final boolean shouldTrack;

    /**
     * @param shouldTrack Whether the analytics session id is cleared before the logout.
     */
    public LogoutEvent(boolean shouldTrack) {
        this.shouldTrack = shouldTrack;
    }
}
