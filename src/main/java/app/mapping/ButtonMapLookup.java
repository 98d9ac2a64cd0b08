/*
 * Returns the map's value under the view's boxed Integer id, or null.
 */
package app.mapping;

import android.widget.ImageView;

import java.util.HashMap;

public final class ButtonMapLookup {
    public static Object getMappedValue(ImageView imageView, HashMap hashMap) {
        return hashMap.get(imageView.getId());
    }
}
