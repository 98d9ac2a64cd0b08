/*
 * Callback given a LoadError when a load fails.
 */
package app.ads;

import androidx.annotation.RecentlyNonNull;

public interface LoadCallback {

    void onLoadFailed(@RecentlyNonNull LoadError loadError);

}
