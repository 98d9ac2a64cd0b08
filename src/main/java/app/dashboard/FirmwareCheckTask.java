/*
 * Coroutine body that decides how to install firmware for a gamepad from a cached result file. It
 * reads fw_result_<model>.txt from the cache directory as JSON. It then compares that file's
 * versionCode with the bundled latest firmware for the gamepad's channel and voltage, and starts
 * either the URL-based or the bundled firmware flow on the dashboard. If reading or parsing fails,
 * it falls back to bundled firmware when the model has some; otherwise it clears the model's
 * stored firmware state and posts an error message. All preference edits go into one editor, which
 * is applied once at the end.
 */
package app.dashboard;

import android.content.SharedPreferences;
import android.util.Log;

import com.tellaren.shaksapp.ui.dashboard.DashboardFragment;

import app.dispatch2.DispatchTask;
import app.listeners.AppLogger;
import app.listeners.ErrorLogger;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import gamepad2.Gamepad;
import gamepad2.GamepadBrands;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;

import org.json.JSONObject;

public final class FirmwareCheckTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Gamepad firmwareInfo;
    public final DashboardFragment dashboard;

    public FirmwareCheckTask(Gamepad gamepad, DashboardFragment dashboardFragment, Continuation<? super FirmwareCheckTask> completion) {
        super(2, (Continuation) completion);
        this.firmwareInfo = gamepad;
        this.dashboard = dashboardFragment;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        // Copies the captured gamepad and dashboard into a fresh instance bound to the given
        // completion.
        return (Continuation) new FirmwareCheckTask(firmwareInfo, dashboard, (Continuation) completion);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        FirmwareCheckTask task = new FirmwareCheckTask(firmwareInfo, dashboard, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // Runs the body at once and returns Unit whatever invokeSuspend returns.
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the value the coroutine was resumed with is a failure.
        ResultKt.throwOnFailure(obj);
        String model = firmwareInfo.getBrandName();
        // Stored on the dashboard, so the path is shared with it; a model M gives
        // cacheDir/fw_result_M.txt.
        dashboard.configFile = new File(dashboard.requireContext().getCacheDir() + "/fw_result_" + model + ".txt");
        SharedPreferences.Editor edit = dashboard.appPreferences.edit();
        // Firmware state is kept per model under "b<model>_..." preference keys
        try {
            FileInputStream fileInputStream = new FileInputStream(dashboard.configFile);
            // The buffer is sized by available() for a single read, and the bytes are decoded as
            // UTF-8.
            byte[] bArr = new byte[fileInputStream.available()];
            fileInputStream.read(bArr);
            fileInputStream.close();
            Charset charset = Charsets.UTF_8;
            String str2 = new String(bArr, charset);
            dashboard.jsonObject = new JSONObject(str2);
            AppLogger.logInfo("DashboardFragment", "Version Code: " + dashboard.jsonObject.optString("versionCode") + " // URL: " + dashboard.jsonObject.optString("url"));
            String optString = dashboard.jsonObject.optString("url");
            // A missing or non-numeric versionCode makes parseInt throw, which sends control to
            // the fallback in the catch block.
            int parseInt = Integer.parseInt(dashboard.jsonObject.optString("versionCode"));
            StringBuilder sb = new StringBuilder();
            sb.append("isFirmwareLatest: FW- ");
            sb.append(firmwareInfo.getFirmwareVersion());
            sb.append(" VS Server-");
            sb.append(parseInt);
            sb.append(" VS Local-");
            // The stored local version falls back to the bundled latest when nothing was saved;
            // here it is only logged.
            sb.append(dashboard.appPreferences.getInt("b" + model + "_version", GamepadBrands.getLatestFirmware(firmwareInfo.channel, firmwareInfo.voltage)));
            AppLogger.logInfo("DashboardFragment", sb.toString());
            AppLogger.logInfo("DashboardFragment", "StartFirmwareActivity: Firmware Local Install.");
            // A file version at least as new as the bundled one uses the file's URL: 12 against
            // bundled 10 starts startFirmwareActivity, while 8 uses the bundled resource, with the
            // flag true when the gamepad already runs that version.
            if (Integer.parseInt(dashboard.jsonObject.optString("versionCode")) >= GamepadBrands.getLatestFirmware(firmwareInfo.channel, firmwareInfo.voltage)) {
                DashboardFragment.startFirmwareActivity(dashboard, firmwareInfo, optString, Integer.parseInt(dashboard.jsonObject.optString("versionCode")));
            } else {
                int rawResourceId = GamepadBrands.getRawResourceId(firmwareInfo.channel, firmwareInfo.voltage);
                int latestFirmware = GamepadBrands.getLatestFirmware(firmwareInfo.channel, firmwareInfo.voltage);
                dashboard.startLocalFirmwareActivity(firmwareInfo, rawResourceId, latestFirmware, latestFirmware == firmwareInfo.getFirmwareVersion());
            }
            // Saved after either branch: the date, the URL and the file version, with the stored
            // file data emptied.
            edit.putString("b" + model + "_date", AppLogger.getMonthDay());
            edit.putString("b" + model + "_fileurl", optString);
            edit.putString("b" + model + "_filedata", "");
            edit.putInt("b" + model + "_version", parseInt);
        } catch (Exception e) {
            String warning = ErrorLogger.logWarning(e, "Cannot open file: ", "msg", "DashboardFragment");
            FirebaseCrashlytics.getInstance().log("WARN: " + "DashboardFragment" + ": " + warning);
            // hasFirmware decides between a bundled install and giving up on this model.
            if (GamepadBrands.hasFirmware(firmwareInfo.channel, firmwareInfo.voltage)) {
                FirebaseCrashlytics.getInstance().log("INFO: DashboardFragment: StartFirmwareActivity: Firmware Local Install.");
                int rawResourceId2 = GamepadBrands.getRawResourceId(firmwareInfo.channel, firmwareInfo.voltage);
                int latestFirmware = GamepadBrands.getLatestFirmware(firmwareInfo.channel, firmwareInfo.voltage);
                dashboard.startLocalFirmwareActivity(firmwareInfo, rawResourceId2, latestFirmware, latestFirmware == firmwareInfo.getFirmwareVersion());
            } else {
                StringBuilder sb4 = new StringBuilder();
                sb4.append("StartFirmwareActivity: Not Support Model: ");
                sb4.append(model);
                String sb5 = sb4.toString();
                Log.w("DashboardFragment", sb5);
                StringBuilder sb7 = new StringBuilder();
                sb7.append("WARN: DashboardFragment: ");
                sb7.append(sb5);
                FirebaseCrashlytics.getInstance().log(sb7.toString());
                edit.putString("b" + model + "_date", "");
                edit.putString("b" + model + "_filetext", "");
                edit.putString("b" + model + "_filedata", "");
                // Stores version -1 for the model, together with the emptied date and file fields.
                edit.putInt("b" + model + "_version", -1);
                String errorText = dashboard.getString(com.tellaren.shaksapp.R.string.text_error_no_available_fw_file);
                // The error text is posted through the dashboard's handler rather than shown from
                // here.
                dashboard.handler.post(new DispatchTask(dashboard, errorText));
            }
        }
        // Commits the edits from whichever path ran, all in one batch.
        edit.apply();
        return Unit.INSTANCE;
    }
}
