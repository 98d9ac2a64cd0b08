/*
 * Runs one of three jobs, chosen by kind. Kind 1 sends an event through the backend that
 * scheduler.c finds by name, queues the result as a kind 1 MultiTaskCallback and reports the
 * outcome to a callback. Kind 2 waits on a task source's task, then calls client.a with its value,
 * the context and the settings. Kind 3 decodes stored bytes and adds the document to a shared
 * one-slot array when a filter accepts it.
 */
package app.mapping2;

import android.content.Context;

import app.mapping.MultiTaskCallback;

import java.util.concurrent.ExecutionException;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                g3.a_2 scheduler = (g3.a_2) this.target;
                d3.i_2 transportContext = (d3.i_2) this.arg1;
                a3.h_2 callback = (a3.h_2) this.arg2;
                d3.f_2 event = (d3.f_2) this.arg3;
                try {
                    e3.h_2 backend = scheduler.c.a(transportContext.b());
                    // A null backend is reported to the callback as an IllegalArgumentException
                    // and nothing is queued; on success the callback gets null.
                    if (backend == null) {
                        String message = String.format("Transport backend '%s' is not registered", transportContext.b());
                        g3.a_2.f.warning(message);
                        callback.h(new IllegalArgumentException(message));
                    } else {
                        d3.f_2 decorated = backend.b(event);
                        // The event returned by the backend's b(), not the original, goes into the
                        // queued callback.
                        scheduler.e.a(new MultiTaskCallback(scheduler, transportContext, decorated));
                        callback.h(null);
                    }
                } catch (Exception exception) {
                    // Any exception from lookup or scheduling is logged and passed to the callback
                    // instead of leaving run().
                    g3.a_2.f.warning("Error scheduling event " + exception.getMessage());
                    callback.h(exception);
                }
                return;
            }
            case 2: {
                p8.o_2 client = (p8.o_2) this.target;
                r5.j_2 taskSource = (r5.j_2) this.arg1;
                Context context = (Context) this.arg2;
                com.google.firebase.firestore.d_2 settings = (com.google.firebase.firestore.d_2) this.arg3;
                try {
                    // r5.l_2.a blocks this thread on taskSource.a; its checked exceptions come out
                    // wrapped in RuntimeException.
                    client.a(context, (o8.e_2) r5.l_2.a(taskSource.a), settings);
                    return;
                } catch (InterruptedException | ExecutionException exception) {
                    throw new RuntimeException(exception);
                }
            }
            default: {
                q8.m0_2 index = (q8.m0_2) this.target;
                byte[] bytes = (byte[]) this.arg1;
                p8.z_2 filter = (p8.z_2) this.arg2;
                g8.c_2[] results = (g8.c_2[]) this.arg3;
                // Kind 3 and any other kind land here. A document is added only if its b() holds
                // and the filter's j() accepts it.
                r8.k_2 document = index.f(bytes);
                if (document.b() && filter.j(document)) {
                    // Locking on index serializes replacing results[0] among tasks that share this
                    // index; each add swaps the slot for the result of k(), keyed by document.v.
                    synchronized (index) {
                        results[0] = results[0].k(document.v, document);
                    }
                }
                return;
            }
        }
    }

    public DeferredTask(g3.a_2 scheduler, d3.i_2 transportContext, a3.h_2 callback, d3.f_2 event) {
        this.kind = 1;
        this.target = scheduler;
        this.arg1 = transportContext;
        this.arg2 = callback;
        this.arg3 = event;
    }

    public DeferredTask(p8.o_2 client, r5.j_2 taskSource, Context context, com.google.firebase.firestore.d_2 settings) {
        this.kind = 2;
        this.target = client;
        this.arg1 = taskSource;
        this.arg2 = context;
        this.arg3 = settings;
    }

    /**
     * results is shared by reference, so each task's addition is visible to the code that created
     * it.
     */
    public DeferredTask(q8.m0_2 index, byte[] bytes, p8.z_2 filter, g8.c_2[] results) {
        this.kind = 3;
        this.target = index;
        this.arg1 = bytes;
        this.arg2 = filter;
        this.arg3 = results;
    }
}
