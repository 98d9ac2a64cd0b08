/*
 * A final class with no fields that only implements Component.Marker.
 */
package app.listeners;

import components.Component;
import functions.Function0;

public final class PlaceholderListener implements Component.Marker {
    public PlaceholderListener(Function0 function0) {

    }
}
