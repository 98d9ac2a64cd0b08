/*
 * Immutable record of a stored event that pairs its numeric id with the transport context and
 * event it belongs to, read through the accessors of h_2. The constructor rejects a null context
 * or event, so equals, hashCode and toString can use both fields without null checks.
 */
package app.adapters;

import app.adapters.h_2;

import java.util.Objects;

public final class PersistedEvent extends h_2 {

  public final long id;
  public final d3.i_2 transportContext;
  public final d3.f_2 event;

  public PersistedEvent(long id, d3.i_2 transportContext, d3.f_2 event) {
    this.id = id;
    Objects.requireNonNull(transportContext, "Null transportContext");
    this.transportContext = transportContext;
    Objects.requireNonNull(event, "Null event");
    this.event = event;
  }

  @Override
  public d3.f_2 a() {
    return event;
  }

  @Override
  public long b() {
    return id;
  }

  @Override
  public d3.i_2 c() {
    return transportContext;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof h_2) {
      h_2 other = (h_2) o;
      // Matches any h_2 with the same id, context and event, read through its b(), c() and a()
      // accessors.
      return id == other.b() && transportContext.equals(other.c()) && event.equals(other.a());
    }
    return false;
  }

  @Override
  public int hashCode() {
    long eventId = this.id;
    return (((int) (eventId ^ eventId >>> 32) ^ 1000003) * 1000003 ^ transportContext.hashCode()) * 1000003 ^ event.hashCode();
  }

  @Override
  public String toString() {
    return new StringBuilder("PersistedEvent{id=").append(id).append(", transportContext=").append(transportContext)
        .append(", event=").append(event).append("}").toString();
  }
}
