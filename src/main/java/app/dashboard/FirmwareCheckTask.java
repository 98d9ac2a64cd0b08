package app.dashboard;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.widget.g1_2;

import com.tellaren.shaksapp.ui.dashboard.DashboardFragment;

import app.dispatch2.DispatchTask;
import app.listeners.AppLogger;
import app.listeners.ErrorLogger;

import e.i_2;
import e.j_2;

import ei.h_2;

import gamepad2.Gamepad;
import gamepad2.GamepadFirmwareInfo;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;

import ki.p_2;

import org.json.JSONObject;

@ei.e_2(c = "com.tellaren.shaksapp.ui.dashboard.DashboardFragment$checkFirmwareJSON$2", f = "DashboardFragment.kt", l = {}, m = "invokeSuspend")
public final class FirmwareCheckTask extends h_2 implements p_2 {
    public final Gamepad firmwareInfo;
    public final DashboardFragment dashboard;

    public FirmwareCheckTask(Gamepad gamepad, DashboardFragment dashboardFragment, ci.d_2<? super FirmwareCheckTask> completion) {
        super(2, (ci.d_2) completion);
        this.firmwareInfo = gamepad;
        this.dashboard = dashboardFragment;
    }

    @Override
    public final ci.d_2<zh.h_2> a(Object obj, ci.d_2<?> completion) {
        // Builds a fresh task for the given completion, keeping the same gamepad and fragment.
        return (ci.d_2) new FirmwareCheckTask(firmwareInfo, dashboard, (ci.d_2) completion);
    }

    @Override
    public Object h(Object obj, Object obj2) {
        // Runs a new task's body directly and returns Unit rather than the body's result.
        FirmwareCheckTask task = new FirmwareCheckTask(firmwareInfo, dashboard, (ci.d_2) obj2);
        zh.h_2 unit = zh.h_2.a;
        task.k(unit);
        return unit;
    }

    @Override
    public final Object k(Object obj) {
        j_2.j(obj);
        String model = firmwareInfo.getModelId();
        DashboardFragment dashboardFragment = dashboard;
        // One cache file per model, e.g. model "X1" reads cacheDir/fw_result_X1.txt.
        dashboardFragment.configFile = new File(dashboard.m0().getCacheDir() + "/fw_result_" + model + ".txt");
        // A single editor is applied once at the end, so keys from either path are saved together.
        SharedPreferences.Editor edit = dashboard.appPreferences.edit();
        // Firmware state is kept per model under "b<model>_..." preference keys
        try {
            FileInputStream fileInputStream = new FileInputStream(dashboard.configFile);
            // available() is taken as the file size, and one read is assumed to fill the buffer.
            byte[] bArr = new byte[fileInputStream.available()];
            fileInputStream.read(bArr);
            Charset charset = si.a_2.a;
            String str2 = new String(bArr, charset);
            DashboardFragment dashboardFragment2 = dashboard;
            dashboardFragment2.jsonObject = new JSONObject(str2);
            AppLogger.logInfo("DashboardFragment", "Version Code: " + dashboard.jsonObject.optString("versionCode") + " // URL: " + dashboard.jsonObject.optString("url"));
            String optString = dashboard.jsonObject.optString("url");
            // optString gives "" for a missing key, which makes parseInt throw. That falls into
            // the catch path, the same as a missing file.
            int parseInt = Integer.parseInt(dashboard.jsonObject.optString("versionCode"));
            StringBuilder sb = new StringBuilder();
            sb.append("isFirmwareLatest: FW- ");
            sb.append(firmwareInfo.getFirmwareVersion());
            sb.append(" VS Server-");
            sb.append(parseInt);
            sb.append(" VS Local-");
            sb.append(dashboard.appPreferences.getInt("b" + model + "_version", firmwareInfo.getDefaultVersion()));
            AppLogger.logInfo("DashboardFragment", sb.toString());
            AppLogger.logInfo("DashboardFragment", "StartFirmwareActivity: Firmware Local Install.");
            // A server version at least as new as the bundled one is fetched from its URL.
            // Otherwise the bundled raw resource is installed.
            if (Integer.parseInt(dashboard.jsonObject.optString("versionCode")) >= GamepadFirmwareInfo.getBundledVersionCode(firmwareInfo.channel, firmwareInfo.voltage)) {
                DashboardFragment dashboardFragment3 = dashboard;
                Gamepad gamepad = firmwareInfo;
                String optString3 = dashboard.jsonObject.optString("url");
                // A failure while starting either activity also lands in the catch below, skipping
                // the preference writes that follow.
                DashboardFragment.startFirmwareActivity(dashboardFragment3, gamepad, optString3, Integer.parseInt(dashboard.jsonObject.optString("versionCode")));
            } else {
                DashboardFragment dashboardFragment4 = dashboard;
                Gamepad gamepad = firmwareInfo;
                int rawResourceId = GamepadFirmwareInfo.getRawResourceId(gamepad.channel, gamepad.voltage);
                dashboardFragment4.startLocalFirmwareActivity(gamepad, rawResourceId, GamepadFirmwareInfo.getLatestFirmware(gamepad.channel, gamepad.voltage), firmwareInfo.isFirmwareCurrent());
            }
            SharedPreferences.Editor editor = edit;
            editor.putString("b" + model + "_date", AppLogger.getMonthDay());
            editor.putString("b" + model + "_fileurl", optString);
            editor.putString("b" + model + "_filedata", "");
            // The server version is stored even when the bundled firmware was installed instead.
            editor.putInt("b" + model + "_version", parseInt);
        } catch (Exception e) {
            // Reached on a missing file, unparsable JSON or a non-numeric versionCode.
            String warning = ErrorLogger.logWarning(e, "Cannot open file: ", "msg", "DashboardFragment");
            g1_2.a("WARN: ", "DashboardFragment", ": ", warning, i_2.a(f9.a_2.a));
            if (GamepadFirmwareInfo.hasFirmware(firmwareInfo.channel, firmwareInfo.voltage)) {
                i_2.a(f9.a_2.a).a("INFO: DashboardFragment: StartFirmwareActivity: Firmware Local Install.");
                DashboardFragment dashboardFragment5 = dashboard;
                Gamepad gamepad5 = firmwareInfo;
                int rawResourceId2 = GamepadFirmwareInfo.getRawResourceId(gamepad5.channel, gamepad5.voltage);
                Gamepad gamepad6 = firmwareInfo;
                int latestFirmware = GamepadFirmwareInfo.getLatestFirmware(gamepad6.channel, gamepad6.voltage);
                Gamepad gamepad7 = firmwareInfo;
                // The firmware counts as current when the pad's version equals the latest bundled
                // one.
                dashboardFragment5.startLocalFirmwareActivity(gamepad5, rawResourceId2, latestFirmware, GamepadFirmwareInfo.getLatestFirmware(gamepad7.channel, gamepad7.voltage) == firmwareInfo.getFirmwareVersion());
            } else {
                StringBuilder sb4 = new StringBuilder();
                sb4.append("StartFirmwareActivity: Not Support Model: ");
                sb4.append(model);
                String sb5 = sb4.toString();
                Log.w("DashboardFragment", sb5);
                StringBuilder sb7 = new StringBuilder();
                sb7.append("WARN: DashboardFragment: ");
                sb7.append(sb5);
                i_2.a(f9.a_2.a).a(sb7.toString());
                SharedPreferences.Editor editor2 = edit;
                editor2.putString("b" + model + "_date", "");
                editor2.putString("b" + model + "_filetext", "");
                editor2.putString("b" + model + "_filedata", "");
                // -1 and the emptied strings reset the stored firmware state for an unsupported
                // model.
                editor2.putInt("b" + model + "_version", -1);
                String errorText = dashboard.F(com.tellaren.shaksapp.R.string.text_error_no_available_fw_file);
                // The error text is shown through the fragment's handler, not directly from here.
                dashboard.handler.post(new DispatchTask(dashboard, errorText));
            }
        }
        // Runs on both paths. apply() writes asynchronously.
        edit.apply();
        return zh.h_2.a;
    }
}
