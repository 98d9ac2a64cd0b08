/*
 * Puts the activity's string for a resource id into the map under the given key.
 */
package app.mapping;

import com.tellaren.shaksapp.services.KeyMappingActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class StringResourceLoader {
    public static void putResourceString(KeyMappingActivity activity, int id, String expression, HashMap map, Integer key) {
        String value = activity.getString(id);
        // expression only labels the exception thrown if getString returns null.
        Intrinsics.checkNotNullExpressionValue(value, expression);
        map.put(key, value);
    }
}
