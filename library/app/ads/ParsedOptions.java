/*
 * Snapshot taken at construction: later changes to the source options leave these final fields
 * unchanged, and a null source throws NullPointerException.
 */
package app.ads;

import app.listener.VideoOptionsData;

/**
 * Video option flags copied from {@link VideoOptionsData}.
 */
public final class ParsedOptions {

    public final boolean customControlsRequested;
    public final boolean startMuted;
    public final boolean clickToExpand;

    public ParsedOptions(VideoOptionsData options) {
        this.customControlsRequested = options.customControls;
        this.startMuted = options.muted;
        this.clickToExpand = options.clickToExpand;
    }
}
