/*
 * Declares the additional_video_csi Feature and a one-element array holding it.
 */
package app.ads;

import features.Feature;

public final class CsiConstants {
    public static final Feature additionalVideoCsiKey =
            new Feature("additional_video_csi", 1L);

    public static final Feature[] csiKeys = {additionalVideoCsiKey};
}
