/*
 * Routes app diagnostics and analytics to logcat, to Firebase Crashlytics breadcrumbs tagged with
 * a four-letter level, to Firebase Analytics and to the ChannelIO SDK. Analytics receives every
 * event and screen, while ChannelIO track and setPage calls run only when the shared static
 * trackingEnabled is true. logByPriority sends a numeric priority to the same Crashlytics steps
 * that logDebug, logInfo, logWarning and logError perform directly. The other helpers keep no
 * state: SDK-level checks, a month-day string, and byte-to-hex conversions that build their text
 * through StringFormatter.formatWithPrefix.
 */
package app.listeners;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.ktx.AuthKt;
import com.google.firebase.crashlytics.ktx.FirebaseCrashlyticsKt;
import com.google.firebase.ktx.Firebase;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.tasks.DigitParser;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class AppLogger {
	public static long timestamp = 0;
	/**
	 * Gates each ChannelIO track and setPage call in this class and starts false;
	 * updateUserProfile does not read it.
	 */
	public static boolean trackingEnabled = false;

	public static final boolean isAtLeastOreo() {
		return Build.VERSION.SDK_INT >= 26;
	}

	public static final boolean isAtLeastR() {
		return Build.VERSION.SDK_INT >= 30;
	}

	public static final boolean isAtLeastS() {
		return Build.VERSION.SDK_INT >= 31;
	}

	/**
	 * True only for a signed-in, non-anonymous Firebase user; when there is no current user the
	 * null branch gives false.
	 */
	public static final boolean isTrackingAllowed() {
		Boolean boolValueOf;
		FirebaseUser user = AuthKt.getAuth(Firebase.INSTANCE).getCurrentUser();
		if (user == null) {
			boolValueOf = null;
		} else {
			boolValueOf = Boolean.valueOf(!user.isAnonymous());
		}
		if (boolValueOf == null) {
			return false;
		}
		return boolValueOf.booleanValue();
	}

	/**
	 * Log.println always writes first. Priorities 2, 5, 6 and 7 then write to logcat again, 3 and
	 * 4 go only to Crashlytics, and any other value stops after println.
	 */
	public static final void logByPriority(int priority, String str, String str2) {
		Log.println(priority, str, str2);
		// The nested tests switch on the android.util.Log levels: 2 VERBOSE, 3 DEBUG, 4 INFO, 5
		// WARN, 6 ERROR and 7 ASSERT.
		if (priority != 2) {
			if (priority != 3) {
				if (priority != 4) {
					// Repeats the steps of logWarning; below it, 4 repeats logInfo, 3 repeats
					// logDebug, and ERROR and ASSERT both go through logError.
					if (priority == 5) {

						Intrinsics.checkNotNullParameter(str2, "msg");
						Log.w(str, str2);
						FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).log("WARN: " + str + ": " + str2);
						return;
					}
					if (priority != 6 && priority != 7) {
						return;
					}
					logError(str, str2);
					return;
				}
				Intrinsics.checkNotNullParameter(str2, "msg");
				FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).log("INFO: " + str + ": " + str2);
				return;
			}
			FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).log("DEBG: " + str + ": " + str2);
			return;
		}
		Log.v(str, str2);
	}

	/**
	 * Analytics always gets the event; the Bundle is copied key by key into a HashMap for
	 * ChannelIO.track only when trackingEnabled is true.
	 */
	public static final void trackEvent(String name, Bundle bundle) {
		FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
		analytics.logEvent(name, bundle);
		if (!trackingEnabled) {
			return;
		}

		HashMap properties = new HashMap();
		Iterator<String> iterator = bundle.keySet().iterator();
		while (iterator.hasNext()) {
			String next = iterator.next();
			Intrinsics.checkNotNullExpressionValue(next, "key");
			properties.put(next, bundle.get(next));
		}

		ChannelIO.track(name, properties);
	}

	public static final void trackScreen(String screen) {
		FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).log("** Move to " + screen + " **");
		// The single name fills both screen_name and screen_class of the screen_view event.
		AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent("screen_view", BundleFactory.buildParams(9, "screen_name", screen, "screen_class", screen).getBundle());
		if (trackingEnabled) {
			ChannelIO.setPage(screen);
		}
	}

	public static final void trackProperties(String eventName, Map<String, ? extends Object> properties) {
		if (!trackingEnabled) {
			return;
		}
		ChannelIO.track(eventName, (Map) properties);
	}

	public static final void updateUserProfile(Map<String, ? extends Object> profile, com.dordavel.channel.plugin.android.open.callback.UserUpdateCallback userUpdateCallback) {
		com.dordavel.channel.plugin.android.open.model.UserData data = new com.dordavel.channel.plugin.android.open.model.UserData.Builder().setProfileMap((Map) profile).build();
		ChannelIO.updateUser(data, userUpdateCallback);
	}

	public static final String getMonthDay() {
		// Calendar fields 2 and 5 are the zero-based MONTH, hence the +1, and DAY_OF_MONTH, both
		// zero-padded, so MONTH 2 with DAY_OF_MONTH 7 gives 03-07.
		String strFormat = String.format("%02d-%02d", Arrays.copyOf(new Object[]{Integer.valueOf(Calendar.getInstance().get(2) + 1), Integer.valueOf(Calendar.getInstance().get(5))}, 2));
		Intrinsics.checkNotNullExpressionValue(strFormat, "format(format, *args)");
		return strFormat;
	}

	public static final void logDebug(String str, String str2) {
		FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).log("DEBG: " + str + ": " + str2);
	}

	public static final void logInfo(String str, String str2) {
		Intrinsics.checkNotNullParameter(str2, "msg");
		FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).log("INFO: " + str + ": " + str2);
	}

	public static final void logWarning(String str, String str2) {
		Intrinsics.checkNotNullParameter(str2, "msg");
		Log.w(str, str2);
		FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).log("WARN: " + str + ": " + str2);
	}

	public static final void logError(String str, String str2) {
		{
			// This exact message is demoted to an info breadcrumb, with no logcat line and no
			// recorded exception.
			boolean isFirmwareNotice = Intrinsics.areEqual(str2, "Not Checked Firmware Version");
			if (isFirmwareNotice) {
				logInfo(str, str2);
				return;
			}
			String str3 = str2;
			// A null message reaches logcat as "", while concatenation writes "null" into Crashlytics.
			String str4 = str3 != null ? str3 : new String();
			Log.e(str, str4);
			FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).log("ERRR: " + str + ": " + str3);
			// Besides the ERRR breadcrumb, a non-fatal Throwable carrying the message is recorded.
			FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).recordException(new Throwable(str3));
		}
	}

	/**
	 * Appends two lowercase hex digits per byte. %02x prints a negative Byte as unsigned, so
	 * {0x0A, (byte) 0xFF} gives 0aff. An empty array has last index -1 and gives an empty string.
	 */
	public static final String toHex(byte[] bArr) {
		Intrinsics.checkNotNullParameter(bArr, "data");
		int index = 0;
		String string = new String();
		int lastIndex = ArraysKt.getLastIndex(bArr);
		if (lastIndex >= 0) {
			while (true) {
				int next = index + 1;
				string = StringFormatter.formatWithPrefix(new Object[]{Byte.valueOf(bArr[index])}, 1, "%02x", "format(format, *args)", string);
				if (index == lastIndex) {
					break;
				}
				index = next;
			}
		}
		return string;
	}

	/** A byte as 0-255 (the macro recorder packs key reports with it). */
	public static int unsigned(byte b) { return b & 0xFF; }

	/** A new random id (the macro recorder's id for a macro started without one). */
	public static String newId() { return java.util.UUID.randomUUID().toString(); }

	public static final String toSpacedHex(byte[] bArr) {
		return toGroupedHex(bArr, 3);
	}

	/**
	 * position counts bytes: after each byte, a counter of 3 adds a space and resets to 0, and any
	 * other value increments. Starting from 3, as toSpacedHex does, bytes 00..05 give 00 01020304
	 * 05. A start above 3 never meets 3, so no spaces appear.
	 */
	public static final String toGroupedHex(byte[] bArr, int position) {
		Intrinsics.checkNotNullParameter(bArr, "data");
		int idx = 0;
		String str = new String();
		int lastIndex = ArraysKt.getLastIndex(bArr);
		if (lastIndex >= 0) {
			while (true) {
				int next = idx + 1;
				String strFormatWithPrefix = StringFormatter.formatWithPrefix(new Object[]{Byte.valueOf(bArr[idx])}, 1, "%02x", "format(format, *args)", str);
				if (position != 3) {
					position++;
					str = strFormatWithPrefix;
				} else {
					str = Intrinsics.stringPlus(strFormatWithPrefix, " ");
					position = 0;
				}
				if (idx == lastIndex) {
					break;
				}
				idx = next;
			}
		}
		return str;
	}

	public static final byte[] hexToBytes(String str) {
		Intrinsics.checkNotNullParameter(str, "s");
		int length = str.length();
		// Odd lengths round up: 5 characters give 3 bytes, and the last byte holds only the final
		// digit as its high nibble, so a trailing c becomes 0xc0.
		byte[] bArr = new byte[(length % 2) + (length / 2)];
		for (int index = 0; index < length; index += 2) {
			bArr[index / 2] = (byte) (Character.digit(str.charAt(index), 16) << 4);
			int next = index + 1;
			if (next < length) {
				// With a second digit present, DigitParser.digitAt gets the string, the index,
				// radix 16 and the shifted high nibble. Its result, narrowed to a byte, replaces
				// the entry.
				bArr[index / 2] = (byte) DigitParser.digitAt(str, next, 16, Character.digit(str.charAt(index), 16) << 4);
			}
		}
		return bArr;
	}
}
