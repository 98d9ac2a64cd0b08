// TEMPORARY (gamepad branch): lets app/listeners/AppLogger compile until the cloud branch brings it in; delete after merging main.
package androidx.appcompat.widget;
public final class g1_2 { public static void a(String a, String b, String c, String d, services.Logger2 log) { log.log(a + b + c + d); } }
