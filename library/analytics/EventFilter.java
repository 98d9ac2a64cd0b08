/*
 * Registers an EventForwarder on the bus that passes on only event codes listed in allowedEvents,
 * which starts empty.
 */
package analytics;

import tracking.Analytics;

import java.util.HashSet;
import java.util.Set;

import events.EventBus;

public final class EventFilter {

  public final Analytics.Sink sink;
  public final Set<String> allowedEvents;

  public EventFilter(EventBus bus, Analytics.Sink sink) {
    this.sink = sink;
    allowedEvents = new HashSet<>();
    bus.addListener(new EventForwarder(this));
  }
}
