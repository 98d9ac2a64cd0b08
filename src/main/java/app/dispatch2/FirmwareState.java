package app.dispatch2;

public final class FirmwareState {
    /**
     * Starts empty, not null, so its length can be read before anything is loaded.
     */
    public static byte[] buffer = new byte[0];

    public static int statusCode;

    public static int progress;
}
