/*
 * Declares a closeable store that persists events per transport context, loads, counts and deletes
 * them, records failed deliveries, and tracks each context's next call time.
 */
package app.adapters;

import app.adapters.h_2;

import java.io.Closeable;

public interface EventStore extends Closeable {

  h_2 persist(d3.i_2 transportContext, d3.f_2 event);

  Iterable<d3.i_2> loadActiveContexts();

  Iterable<h_2> loadEvents(d3.i_2 transportContext);

  boolean hasPendingEvents(d3.i_2 transportContext);

  int getEventCount();

  void deleteEvents(Iterable<h_2> events);

  void recordFailure(Iterable<h_2> events);

  long getNextCallTime(d3.i_2 transportContext);

  void recordNextCallTime(d3.i_2 transportContext, long nextCallTimeMs);
}
