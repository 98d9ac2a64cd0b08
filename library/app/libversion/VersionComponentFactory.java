/*
 * Returns one of two objects, chosen by the kind field. Kind 0 wraps the LibraryVersion set from
 * container.d, together with a shared, lazily created cache, in a VersionRegistry. Every other
 * kind delegates to StorageRegistrar.a. The two static instances cover kinds 0 and 1.
 */
package app.libversion;

import com.google.firebase.storage.StorageRegistrar;

import java.util.Set;

import o7.d_2;
import o7.f_2;

public final class VersionComponentFactory implements f_2 {
  public static final VersionComponentFactory libraryVersionFactory = new VersionComponentFactory(0);

  public static final VersionComponentFactory storageRegistrarFactory = new VersionComponentFactory(1);

  public final int kind;

  @Override
  public final Object a(d_2 container) {
    switch (kind) {
      case 0: {
        Set<LibraryVersion> versions = container.d(LibraryVersion.class);
        // Lazily creates the shared cache, checked again under the class lock.
        LibraryVersionCache cache = LibraryVersionCache.instance;
        if (cache == null) {
          synchronized (LibraryVersionCache.class) {
            cache = LibraryVersionCache.instance;
            if (cache == null) {
              // Passing 0 gives a HashSet-backed cache with no insertion order.
              cache = new LibraryVersionCache(0);
              // The write happens only after construction, and instance is volatile, so threads
              // that skip the lock still see a fully built cache.
              LibraryVersionCache.instance = cache;
            }
          }
        }
        return new VersionRegistry(versions, cache);
      }
      default:
        return StorageRegistrar.a(container);
    }
  }

  public VersionComponentFactory(int kind) {
    this.kind = kind;
  }
}
