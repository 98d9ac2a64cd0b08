/*
 * Uploads a stored mapping to Firestore when the upload dialog's button is clicked. It picks a
 * display from the selectMonitor preference, derives a screen ratio and long-side width, and makes
 * the fragment and its dialog non-cancelable. It then builds a 17-field map from the mapping
 * record, the comment and the user. For a signed-in, non-anonymous user it runs
 * MappingCreateTransaction and routes success, failure and cancellation to the fragment's document
 * listener. Any other user gets a failed Task on that same listener at once.
 */
package app.mapping2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.widget.EditText;

import app.listeners.RetryLinkListener;
import app.mapping.CallbackDispatcher;
import app.mapping.ListenerNotifier;
import app.mapping.MappingCreateTransaction;
import app.mapping.MappingDatabase;
import gamepad2.DisplayUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class MappingUploadClickListener implements DialogInterface.OnClickListener {

    public final MappingItemDialogFragment fragment;
    public final EditText inputText;
    /**
     * When true, the fragment's back image file goes into the upload; when false, null is passed
     * in its place.
     */
    public final boolean useBackImage;

    public MappingUploadClickListener(MappingItemDialogFragment mappingDialogFragment, EditText editText, boolean z10) {
        this.fragment = mappingDialogFragment;
        this.inputText = editText;
        this.useBackImage = z10;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i10) {
        File file;
        Display display;
        MappingItemDialogFragment mappingDialogFragment = this.fragment;
        EditText editText = this.inputText;
        boolean z10 = this.useBackImage;
        Intrinsics.checkNotNullParameter(mappingDialogFragment, "this$0");
        Intrinsics.checkNotNullParameter(editText, "$inputText");
        // The dialog is dismissed first; the comment is still read from the EditText afterwards.
        dialogInterface.dismiss();
        SharedPreferences sharedPreferences = mappingDialogFragment.preferences;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
        // 0 uses DisplayUtils.getFirstDisplay, 1 takes the last entry of getDisplays(), and any
        // other value takes the display with id 0.
        int i11 = sharedPreferences.getInt("selectMonitor", 0);
        if (i11 == 0) {
            DisplayManager displayManager = mappingDialogFragment.displayManager;
            if (displayManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("displayManager");
                throw null;
            }
            display = (Display) DisplayUtils.getFirstDisplay(displayManager, "displayManager.displays");
        } else if (i11 != 1) {
            DisplayManager displayManager2 = mappingDialogFragment.displayManager;
            if (displayManager2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("displayManager");
                throw null;
            }
            display = displayManager2.getDisplay(0);
        } else {
            DisplayManager displayManager3 = mappingDialogFragment.displayManager;
            if (displayManager3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("displayManager");
                throw null;
            }
            Display[] displays = displayManager3.getDisplays();
            Intrinsics.checkNotNullExpressionValue(displays, "displayManager.displays");
            display = (Display) ArraysKt.last(displays);
        }
        Display.Mode mode = display.getMode();
        // Long side relative to the short side, scaled to a height of 9
        double max = (Math.max(mode.getPhysicalWidth(), mode.getPhysicalHeight()) * 9.0d) / Math.min(mode.getPhysicalWidth(), mode.getPhysicalHeight());
        // Orientation does not matter: the larger side is taken, so 1080x2400 gives 2400.
        int max2 = Math.max(mode.getPhysicalWidth(), mode.getPhysicalHeight());
        String comment = editText.getText().toString();
        // Both the fragment and its dialog become non-cancelable; nothing in this method sets them
        // back.
        mappingDialogFragment.setCancelable(false);
        Dialog dialog = mappingDialogFragment.getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
        }
        MappingDatabase mappingDatabase = MappingDatabase.INSTANCE;
        String string = mappingDialogFragment.mappingID;
        if (string == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mappingID");
            throw null;
        }
        String str2 = mappingDialogFragment.getNickname();
        // When the back image is requested, fileBack must be initialised, or the click throws
        // before any upload starts.
        if (z10) {
            file = mappingDialogFragment.fileBack;
            if (file == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fileBack");
                throw null;
            }
        } else {
            file = null;
        }
        File file2 = mappingDialogFragment.fileFront;
        if (file2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fileFront");
            throw null;
        }
        OnCompleteListener<DocumentSnapshot> listener = mappingDialogFragment.getDocumentListener();
        Intrinsics.checkNotNullParameter(string, "id");
        Intrinsics.checkNotNullParameter(str2, "nickname");
        Intrinsics.checkNotNullParameter(comment, "comment");
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Indexes 1, 2 and 4 give app name, package and first data field. Indexes 6, 8 and 10 are
        // optional and become empty strings when the record is too short. For example, a 7-element
        // record fills data1 but leaves data2 and data3 empty.
        String[] findMappingRecord = MappingDatabase.findMappingRecord(string);
        String str3 = findMappingRecord[2];
        Pair[] pairArr = new Pair[17];
        FirebaseUser user2 = FirebaseAuth.getInstance().getCurrentUser();
        // writer is null when nobody is signed in; that case is rejected below.
        pairArr[0] = new Pair("writer", user2 == null ? null : user2.getUid());
        pairArr[1] = new Pair("username", str2);
        // Only the stored commentary has its newlines removed; the transaction gets the original
        // comment with them.
        pairArr[2] = new Pair("commentary", comment.replace("\n", ""));
        Object obj = Build.MODEL;
        pairArr[3] = new Pair("models", obj);
        pairArr[4] = new Pair("app", (Object) 77);
        pairArr[5] = new Pair("appName", findMappingRecord[1]);
        pairArr[6] = new Pair("packageName", str3);
        pairArr[7] = new Pair("data0", findMappingRecord[4]);
        pairArr[8] = new Pair("data1", findMappingRecord.length > 6 ? findMappingRecord[6] : "");
        pairArr[9] = new Pair("data2", findMappingRecord.length > 8 ? findMappingRecord[8] : "");
        pairArr[10] = new Pair("data3", findMappingRecord.length > 10 ? findMappingRecord[10] : "");
        pairArr[11] = new Pair("screenRatio", Double.valueOf(max));
        pairArr[12] = new Pair("screenWidth", Integer.valueOf(max2));
        // New uploads start as not private, with zero downloads and likes and a timestamp taken
        // from the device clock.
        pairArr[13] = new Pair("private", Boolean.FALSE);
        pairArr[14] = new Pair("downloads", (Object) 0);
        pairArr[15] = new Pair("likes", (Object) 0);
        pairArr[16] = new Pair("timestamp", Timestamp.now());
        HashMap p10 = MapsKt.hashMapOf(pairArr);
        // One holder is passed to both the transaction and the failure listener, so a value set
        // during the transaction is visible when a failure is handled.
        Ref.IntRef holder = new Ref.IntRef();
        FirebaseUser user22 = user2;
        Object result;
        // Three outcomes: with no user, result stays null and err_anonymous_user is reported; an
        // anonymous user is told nothing was uploaded; any other user runs the transaction.
        if (user22 == null) {
            result = null;
        } else if (user22.isAnonymous()) {
            listener.onComplete(Tasks.forException(new Exception("Not Uploaded - Anonymous Account.")));
            result = Unit.INSTANCE;
        } else {
            CollectionReference mappingList = FirebaseFirestore.getInstance().collection("mapping_list");
            // The model path uses Build.MODEL, and the mapping document is keyed by package name
            // under it. A later upload of the same package from the same model therefore targets
            // the same document.
            DocumentReference modelDocument = FirebaseFirestore.getInstance().document("user_list/" + user22.getUid() + "/models/" + obj);
            DocumentReference mappingDocument = FirebaseFirestore.getInstance().document("user_list/" + user22.getUid() + "/models/" + obj + "/mapping/" + str3);
            Task task = FirebaseFirestore.getInstance().runTransaction(new MappingCreateTransaction(mappingList, string, modelDocument, holder, mappingDocument, findMappingRecord, max, max2, false, comment, file, file2, p10));
            CallbackDispatcher callbackDispatcher = new CallbackDispatcher(mappingDocument, listener, 1);
            Task uploadTask = task;
            result = uploadTask;
            Objects.requireNonNull(result);
            // All three callbacks run on the main thread, so the listener is called on the UI
            // thread.
            Executor executor = TaskExecutors.MAIN_THREAD;
            uploadTask.addOnSuccessListener(executor, callbackDispatcher);
            uploadTask.addOnFailureListener(executor, new RetryLinkListener(holder, user22, listener));
            uploadTask.addOnCanceledListener(executor, new ListenerNotifier(listener, 1));
        }
        // Only the signed-out case is still null here; the anonymous branch sets result to Unit so
        // it does not report twice.
        if (result == null) {
            listener.onComplete(Tasks.forException(new Exception("err_anonymous_user")));
        }
    }
}
