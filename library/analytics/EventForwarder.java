/*
 * For each bus event whose code is in the filter's allow-set, sends the filter's sink a bundle
 * with type 2.
 */
package analytics;

import android.os.Bundle;

import java.util.Set;

import events.EventBus;

import mapping.EventNameMapper;

import sinks.EventSink;

public final class EventForwarder implements EventBus.Listener {

  public final EventFilter filter;

  public EventForwarder(EventFilter filter) {
    this.filter = filter;
  }

  @Override
  public final void onEvent(String category, String code, Bundle params, long timestamp) {
    if (!filter.allowedEvents.contains(code)) return;

    Bundle data = new Bundle();
    Set<String> names = EventNames.names;
    String mapped = EventNameMapper.mapEventName(code);
    // The "events" entry holds the mapped name, or the raw code when the mapper returns null.
    data.putString("events", mapped != null ? mapped : code);
    ((EventSink) filter.sink).send(2, data);
  }
}
