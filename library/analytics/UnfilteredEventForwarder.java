/*
 * Forwards bus events to the owner's sink as a type 3 bundle holding the event code, its timestamp
 * and its params.
 */
package analytics;

import android.os.Bundle;

import events.EventBus;

import sinks.EventSink;

public final class UnfilteredEventForwarder implements EventBus.Listener {

  public final ForwarderRegistration owner;

  public UnfilteredEventForwarder(ForwarderRegistration owner) {
    this.owner = owner;
  }

  @Override
  public final void onEvent(String category, String code, Bundle params, long timestamp) {
    // Events with a null or "crash" category, or with a code found in EventNames.names, are
    // dropped.
    if (category != null && !category.equals("crash") && !EventNames.names.contains(code)) {
      Bundle data = new Bundle();
      data.putString("name", code);
      data.putLong("timestampInMillis", timestamp);
      data.putBundle("params", params);
      ((EventSink) owner.sink).send(3, data);
    }
  }
}
