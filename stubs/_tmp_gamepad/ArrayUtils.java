// TEMPORARY (gamepad branch): lets app/listeners/AppLogger compile until the cloud branch brings it in; delete after merging main.
package collections;
public final class ArrayUtils { public static int lastIndex(byte[] a) { return a.length - 1; } }
