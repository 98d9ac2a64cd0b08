package app.guide;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Compares a brand name against string resources of a view.
 */
public final class BrandMatcher {

    /**
     * Compares the <code>brand</code> string with the string resource <code>resId</code>.
     * @param    view      a view whose resources are used to retrieve the string
     * @param    resId      the resource ID to check
     * @param    brand      the brand name to check
     * @return              true if both are the same
     */
    public static boolean matchesBrand(View view, int resId,
                                       String brand){
        // Equality is null-tolerant: a null brand gives false rather than throwing.
        return Intrinsics.areEqual(brand, view.getResources()
                .getString(resId));
    }
}
