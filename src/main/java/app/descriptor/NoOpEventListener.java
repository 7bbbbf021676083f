package app.descriptor;

import events.Event2;
import nullability.EventListener2;

/**
 * Discards every event; it has no state, so one instance can be shared.
 */
public final class NoOpEventListener implements EventListener2 {
  @Override
  public final void onEvent(Event2 event) {
  }
}
