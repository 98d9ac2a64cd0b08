/*
 * Produces a LibraryVersionValue when its method a is called. It fetches a Context by passing
 * Context.class to the argument's a method, runs the stored extractor on that Context, and pairs
 * the result with the fixed library name.
 */
package app.libversion;

import android.content.Context;

import o7.d_2;
import o7.f_2;

public final class ContextVersionFactory implements f_2 {

  public final String libraryName;
  public final LibraryVersionComponent.VersionExtractor<Context> versionExtractor;

  public ContextVersionFactory(String libraryName, LibraryVersionComponent.VersionExtractor<Context> versionExtractor) {
    this.libraryName = libraryName;
    this.versionExtractor = versionExtractor;
  }

  @Override
  public final Object a(d_2 container) {
    Context context = (Context) container.a(Context.class);
    // If the extractor returns null, the LibraryVersionValue constructor throws a
    // NullPointerException.
    String version = versionExtractor.extract(context);
    return new LibraryVersionValue(libraryName, version);
  }

}
