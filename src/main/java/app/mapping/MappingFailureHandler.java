/*
 * Handles a failed task in one of two ways, fixed by which constructor built it. The first reports
 * a save failure. With more than ten device mappings it sends err_mapping_count_over10 with no
 * properties; otherwise it sends err_unknown with the logMap contents. Either event is sent only
 * when tracking is enabled, and the warning goes to the local log and the crash log in every case.
 * The second completes the given listener with a failed task.
 */
package app.mapping;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Tasks;
import com.dordavel.channel.plugin.android.ChannelIO;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.listeners.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.Map;

public final class MappingFailureHandler implements OnFailureListener {
    // 0: failure while saving new mapping data, otherwise: failure passed on to a listener
    public final int kind;
    /**
     * A Ref.IntRef for kind 0 or an OnCompleteListener otherwise; onFailure casts it by kind, and
     * each constructor sets both together.
     */
    public final Object target;
    public final Ref.ObjectRef logMap;

    public MappingFailureHandler(Ref.IntRef deviceMappingCount, Ref.ObjectRef logMap) {
        kind = 0;
        target = deviceMappingCount;
        this.logMap = logMap;
    }

    public MappingFailureHandler(OnCompleteListener listener, Ref.ObjectRef logType) {
        kind = 1;
        target = listener;
        logMap = logType;
    }

    @Override
    public final void onFailure(Exception it) {
        switch (kind) {
            case 0:
                Ref.IntRef deviceMappingCount = (Ref.IntRef) target;
                Ref.ObjectRef logMap = this.logMap;
                Intrinsics.checkNotNullParameter(deviceMappingCount, "$deviceMappingCount");
                Intrinsics.checkNotNullParameter(logMap, "$logMap");
                Intrinsics.checkNotNullParameter(it, "it");
                // Exactly ten still counts as unknown: 10 goes to err_unknown, and 11 goes to the
                // over-ten event.
                if (deviceMappingCount.element > 10) {
                    if (AppLogger.trackingEnabled) {
                        ChannelIO.track("err_mapping_count_over10", null);
                    }
                } else if (AppLogger.trackingEnabled) {
                    // The holder's element is read now, not at construction, so whatever the
                    // creator stored before the failure is sent.
                    ChannelIO.track("err_unknown", (Map) logMap.element);
                }
                Log.w("MappingDatabase", "saveNewData: All Log is not updated.");
                FirebaseCrashlytics.getInstance().log("WARN: MappingDatabase: saveNewData: All Log is not updated.");
                break;
            default:
                OnCompleteListener listener = (OnCompleteListener) target;
                Ref.ObjectRef log = this.logMap;
                Intrinsics.checkNotNullParameter(listener, "$listener");
                // In this branch the holder's element must be a String, since it is cast to one
                // for the message.
                Intrinsics.checkNotNullParameter(log, "$LogType");
                Intrinsics.checkNotNullParameter(it, "it");
                // The original exception is not included. Only a new one with the logType message
                // reaches the listener, through Tasks.forException.
                listener.onComplete(Tasks.forException(new Exception((String) log.element)));
                break;
        }
    }
}
