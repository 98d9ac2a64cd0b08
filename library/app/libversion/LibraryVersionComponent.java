/*
 * Offers two static builders of c_2 descriptors typed to LibraryVersion. One defers the version to
 * a Context-based extractor through ContextVersionFactory. The other wraps a fixed name and
 * version right away.
 */
package app.libversion;

import android.content.Context;

import o7.b_2;
import o7.c_2;
import o7.l_2;

public class LibraryVersionComponent {

  public static c_2<?> createWithExtractor(
      String libraryName,
      VersionExtractor<Context> versionExtractor) {
    c_2.b_2 builder = c_2.a(LibraryVersion.class);
    builder.d = 1;
    builder.a(new l_2(Context.class, 1, 0));
    builder.e = new ContextVersionFactory(libraryName, versionExtractor);
    return builder.b();
  }

  public static c_2<?> create(String libraryName, String version) {
    // The value is built before any descriptor exists, so a null name or version throws here and
    // not later.
    LibraryVersionValue libraryVersion = new LibraryVersionValue(libraryName, version);
    c_2.b_2 builder = c_2.a(LibraryVersion.class);
    builder.d = 1;
    builder.e = new b_2(libraryVersion, 0);
    return builder.b();
  }

  public interface VersionExtractor<T> {
    String extract(T t);
  }

}
