/*
 * Looks up per-product gamepad data for a pair of ints, with the first as high byte and the second
 * as low byte. A hard-coded table supplies the bundled firmware resource and version for each
 * known pair. A JSON object, loaded once from the Remote Config key "gamepad_brands", supplies
 * remote fields under a four-hex-digit key, with "0000" as the fallback entry. The integer getters
 * prefer the remote field and fall back to the bundled version. JSON errors are rethrown unchecked
 * through sneakyThrow.
 */
package gamepad2;

import com.tellaren.shaksapp.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class GamepadBrands {
    public static final GamepadBrands instance = null;
    /**
     * This is set once in the static block. Entries are read with get(...).toString() and parsed
     * again, so an entry may be stored as a nested object or as a JSON string.
     */
    public static final JSONObject brandJson;

    /**
     * Takes the larger of the remote and bundled versions. For pair (2,0) the bundled version is
     * 190009: a remote 190010 gives 190010, a remote 180000 still gives 190009, and no remote
     * field gives 190009.
     */
    public static final int getEffectiveFirmwareVersion(int i, int i2) {
        return Math.max(getFirmwareInt(i, i2, "fwLastVersion", getLatestFirmware(i, i2)), getLatestFirmware(i, i2));
    }

    /** The version a pad must reach: the remote fwLastVersion, else the bundled one. */
    public static final int getRequiredFirmware(int i, int i2) {
        // Unlike getEffectiveFirmwareVersion, a remote value below the bundled one is returned as
        // is.
        return getFirmwareInt(i, i2, "fwLastVersion", getLatestFirmware(i, i2));
    }

    public static final int getRawResourceId(int i, int i2) {
        // This combines the pair as i2 + i*256; for example (5,4) gives 1284. An i2 above 255
        // would collide with another pair's key.
        int i3 = i2 + (i << 8);
        if (i3 == 512) {
            return R.raw.shaks_s2_190009;
        }
        if (i3 == 513) {
            return R.raw.shaks_s2s_200001;
        }
        if (i3 == 768) {
            return R.raw.shaks_s3b_300005;
        }
        if (i3 == 772) {
            return R.raw.shaks_s3i_300017;
        }
        if (i3 == 1280) {
            return R.raw.shaks_s2b_200004;
        }
        if (i3 == 1284) {
            return R.raw.shaks_s2i_200015;
        }
        if (i3 == 1536) {
            return R.raw.shaks_s5b_300005;
        }
        if (i3 != 1540) {
            // Pairs with no bundled firmware return 0 rather than a resource id.
            return i3 != 4868 ? 0 : R.raw.topp_gaming_miracle_300017_to_s3i;
        }
        return R.raw.shaks_s5i_300016;
    }

    /**
     * Codes 2 and 5 both map to "[←]", 3 maps to "□", 255 maps to "Select", and every other code
     * maps to "◁".
     */
    public static final String getButtonSymbol(int i) {
        if (i != 2) {
            if (i != 3) {
                if (i != 5) {
                    return i != 255 ? "◁" : "Select";
                }
                return "[←]";
            }
            return "□";
        }
        return "[←]";
    }

    public static final boolean hasFirmware(int i, int i2) {
        // Relies on getLatestFirmware returning 0 for pairs missing from its table.
        return getLatestFirmware(i, i2) > 0;
    }

    public static final int getLatestFirmware(int i, int i2) {
        int i3 = i2 + (i << 8);
        // The keys match getRawResourceId, and each version equals the number in that pair's
        // resource name; unknown pairs give 0.
        return i3 != 512 ? i3 != 513 ? i3 != 768 ? i3 != 772 ? i3 != 1280 ? i3 != 1284 ? i3 != 1536 ? i3 != 1540 ? i3 != 4868 ? 0 : 300017 : 300016 : 300005 : 200015 : 200004 : 300017 : 300005 : 200001 : 190009;
    }

    public static final String getFirmwareString(int i, int i2, String str) {
        try {
            // The key is lowercase hex padded to two digits each, so (5,4) gives "0504" and (18,4)
            // gives "1204".
            String format = String.format("%02x%02x", Arrays.copyOf(new Object[]{Integer.valueOf(i), Integer.valueOf(i2)}, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            JSONObject jSONObject = brandJson;
            // An unknown key falls back to "0000"; if that entry is also absent, get throws a
            // JSONException that is rethrown unchecked.
            JSONObject jSONObject2 = new JSONObject(jSONObject.get(!jSONObject.has(format) ? "0000" : format).toString());
            // A missing field yields the empty string rather than null.
            return jSONObject2.has(str) ? jSONObject2.getString(str) : "";
        } catch (JSONException exception) {
            throw sneakyThrow(exception);
        }
    }

    public static final int getFirmwareInt(int i, int i2, String str, int i3) {
        try {
            String format = String.format("%02x%02x", Arrays.copyOf(new Object[]{Integer.valueOf(i), Integer.valueOf(i2)}, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            JSONObject jSONObject = brandJson;
            JSONObject jSONObject2 = new JSONObject(jSONObject.get(!jSONObject.has(format) ? "0000" : format).toString());
            // A missing field returns the caller's default i3; a value that getInt cannot read as
            // a number throws, and the exception is rethrown unchecked.
            return jSONObject2.has(str) ? jSONObject2.getInt(str) : i3;
        } catch (JSONException exception) {
            throw sneakyThrow(exception);
        }
    }

    // Unknown products fall back to the "0000" entry
    public static final JSONObject getFirmwareJson(int i, int i2) throws JSONException {
        String format = String.format("%02x%02x", Arrays.copyOf(new Object[]{Integer.valueOf(i), Integer.valueOf(i2)}, 2));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        JSONObject jSONObject = brandJson;
        // The entry is parsed into a new object, so callers can modify the result without touching
        // brandJson.
        return new JSONObject(jSONObject.get(!jSONObject.has(format) ? "0000" : format).toString());
    }

    public static final boolean isScreenshotSupported(int i, int i2, int i3) {
        try {
            // Supported only when the entry has fwScreenshot and firmware i3 is at least that
            // value; for example, fwScreenshot 300010 with i3 300017 gives true. A non-integer
            // value throws NumberFormatException, which this catch does not handle.
            return getFirmwareJson(i, i2).has("fwScreenshot") && i3 >= Integer.parseInt(getFirmwareJson(i, i2).get("fwScreenshot").toString());
        } catch (JSONException exception) {
            throw sneakyThrow(exception);
        }
    }

    public static final String getProductKey(int i, int i2) {
        // Produces the same key format used for the brandJson lookups.
        String format = String.format("%02x%02x", Arrays.copyOf(new Object[]{Integer.valueOf(i), Integer.valueOf(i2)}, 2));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        return format;
    }

    static {
        try {
            // This runs once at class load. If the remote string is not valid JSON, the rethrown
            // exception fails class initialization and every later use of the class throws.
            brandJson = new JSONObject(FirebaseRemoteConfig.getInstance().getString("gamepad_brands"));
        } catch (JSONException exception) {
            throw sneakyThrow(exception);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception propagate unchanged. The RuntimeException
        // return type never returns; it only lets callers write "throw sneakyThrow(e)" so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
