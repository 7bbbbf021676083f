package appversion;

/**
 * Asks the visible BaseActivity to show the next unseen Iterable in-app message.
 */
public final class InAppMessageEvent {
}
