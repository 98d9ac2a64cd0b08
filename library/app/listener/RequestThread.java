/*
 * Runs one query on its own thread: run() builds a QueryExecutor with null and executes the stored
 * query.
 */
package app.listener;

public final class RequestThread extends Thread {

    public final String query;

    public RequestThread(String query) {
        super();
        this.query = query;
    }

    @Override
    public final void run() {
        final QueryExecutor backend = new QueryExecutor(null);
        backend.execute(query);
    }

}
