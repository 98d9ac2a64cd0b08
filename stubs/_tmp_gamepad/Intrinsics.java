// TEMPORARY (gamepad branch): lets app/listeners/AppLogger compile until the cloud branch brings it in; delete after merging main.
package runtime;
public final class Intrinsics { public static void checkNotNullParameter(Object o, String s) {} public static void checkNotNullExpressionValue(Object o, String s) {}
  public static boolean areEqual(Object a, Object b) { return java.util.Objects.equals(a, b); } public static String stringPlus(String a, Object b) { return a + b; } }
