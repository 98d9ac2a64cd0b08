package app.libversion;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import components.VersionedComponent;

public class LibraryVersionCache {
  /**
   * Volatile, so the unlocked first read in VersionComponentFactory sees an instance fully built
   * under the class lock.
   */
  public static volatile LibraryVersionCache instance;
  public final Set<LibraryVersion> libraryVersions;

  // Kind 1 keeps insertion order; any other kind uses a plain hash set.
  public LibraryVersionCache(int kind) {
    if (kind != 1) {
      this.libraryVersions = new HashSet<>();
      return;
    }
    this.libraryVersions = new LinkedHashSet<>();
  }

  /**
   * Synchronized on this instance because neither HashSet nor LinkedHashSet is thread-safe.
   */
  public synchronized void remove(VersionedComponent component) {
    this.libraryVersions.remove(component);
  }
}
