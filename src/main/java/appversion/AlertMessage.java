package appversion;

/**
 * Asks the visible BaseActivity to show the general service error dialog, with a retry button of
 * the given id.
 */
public final class AlertMessage {

    public final int buttonId;

    /**
     * @param buttonId The id of the retry button; 0 for the default buttons.
     */
    public AlertMessage(int buttonId) {
        this.buttonId = buttonId;
    }
}
