/*
 * Builds an UnfilteredEventForwarder on construction and registers it on the bus, exposing the
 * sink to it.
 */
package analytics;

import tracking.Analytics;

import events.EventBus;

public final class ForwarderRegistration {

  public final Analytics.Sink sink;

  public ForwarderRegistration(EventBus bus, Analytics.Sink sink) {
    this.sink = sink;
    bus.addListener(new UnfilteredEventForwarder(this));
  }
}
