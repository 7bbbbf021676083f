/*
 * A JavaClassesTracker whose reportClass does nothing, so every reported class descriptor is
 * discarded.
 */
package app.descriptor;

import kotlin.reflect.jvm.internal.impl.load.java.descriptors.JavaClassDescriptor;
import kotlin.reflect.jvm.internal.impl.load.java.JavaClassesTracker;

public final class NoOpEventListener implements JavaClassesTracker {
  @Override
  public final void reportClass(JavaClassDescriptor event) {
  }
}
