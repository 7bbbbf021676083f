package appversion;

/**
 * Asks the visible BaseActivity to show the next unseen Iterable in-app message; posted by
 * BaseActivity as it resumes.
 */
public final class InAppMessageEvent {
}
