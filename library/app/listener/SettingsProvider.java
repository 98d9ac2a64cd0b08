/*
 * Hands every getSettings caller the same static instance, created once at class load by xs.r0().
 */
package app.listener;

public final class SettingsProvider implements SettingsSource {

    public static final com.google.android.gms.internal.ads.xs settings = com.google.android.gms.internal.ads.xs.r0();

    @Override
    public final com.google.android.gms.internal.ads.xs getSettings() {
        return settings;
    }
}
