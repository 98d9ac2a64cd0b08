/*
 * Passed to LoadCallback.onLoadFailed; constructed from an error code, message and timestamp.
 */
package app.ads;

public final class LoadError {

    public LoadError(int error, String message, long timestamp) {
    }

}
