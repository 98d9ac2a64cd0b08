/*
 * Supplies the shared d_2.a value and throws NullPointerException if it is null; the nested holder
 * creates one shared provider on first access.
 */
package app.adapters;

import app.adapters.d_2;

import java.util.Objects;

public final class EventStoreConfigProvider implements yh.a_2 {

  public static final class ConfigHolder {

    public static final EventStoreConfigProvider INSTANCE = new EventStoreConfigProvider();
  }

  @Override
  public Object get() {
    return Objects.requireNonNull(d_2.a, "Cannot return null from a non-@Nullable @Provides method");
  }
}
