// TEMPORARY (gamepad branch): lets app/listeners/AppLogger compile until the cloud branch brings it in; delete after merging main.
package bundle;
public final class ExtraBundle { public final android.os.Bundle value = new android.os.Bundle(); public ExtraBundle(int k) {} public void put(String k, String v) { value.putString(k, v); } }
