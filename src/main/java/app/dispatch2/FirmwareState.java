package app.dispatch2;

public final class FirmwareState {
    /**
     * Starts empty, not null, so its length can be read before anything is loaded.
     */
    public static byte[] buffer = new byte[0];

    /** The loaded image's version (loadFirmwareStream); FirmwareUpdateActivity's target. */
    public static int statusCode;

    /** The loaded image's length in bytes, 0 while nothing is loaded. */
    public static int progress;
}
