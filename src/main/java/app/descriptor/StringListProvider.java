/*
 * Maps a string to a Kotlin EmptyList; the singleton implementation returns the shared
 * EmptyList.INSTANCE for every input, null included.
 */
package app.descriptor;

import kotlin.collections.EmptyList;

public interface StringListProvider {
  EmptyList getList(String str);

  public static final class EmptyStringListProvider implements StringListProvider {
    public static final EmptyStringListProvider INSTANCE = new EmptyStringListProvider();

    private EmptyStringListProvider() {
    }

    @Override
    public final EmptyList getList(String str) {
      return EmptyList.INSTANCE;
    }
  }
}
