/*
 * Listener contract with two callbacks, each handed a ClassDescriptor, one on open and one on
 * close.
 */
package app.descriptor;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;

public interface DataSourceListener<T> {
  void onOpened(ClassDescriptor classDescriptor);

  void onClosed(ClassDescriptor descriptor);
}
