/*
 * Positive-button handler for several confirmation dialogs, with behaviour set by the constructor
 * that built it; the three Object fields hold different types per kind and are cast back in
 * onClick. Kinds 0 and 1 check a nickname typed into an EditText. A blank entry is flagged and the
 * activity is asked to prompt again; otherwise Firestore's user_list is queried for that nickname
 * and the task goes to ClickTaskListener. Kind 2 passes control to the hub's delete-mapping
 * dialog. Kind 3 deletes a game mapping from the hub list, the mapping CSV and the cache, puts the
 * app back into the ranked app list, and can request removal of server data.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tellaren.shaksapp.AppSettingActivity;
import com.tellaren.shaksapp.PolicyActivity;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.hub.navigation_hub;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;

import com.opencsv.CSVWriter;
import kotlin.text.StringsKt;
import app.mapping.MappingDatabase;
import app.mapping2.AppListManager;
import app.mapping2.DeleteMappingCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class ConfirmActionListener implements DialogInterface.OnClickListener {
    /**
     * Constructors set only 0 to 3; any other value would fall into the default branch, which
     * handles kind 3.
     */
    public final int kind;
    /**
     * Types by kind: 0 is EditText, TextView, AppSettingActivity; 1 is EditText, TextView,
     * PolicyActivity; 2 is navigation_hub, CharSequence name, Drawable icon; 3 is navigation_hub,
     * CharSequence package name, CheckBox.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * A user id for kinds 0 and 1, and a mapping id for kinds 2 and 3.
     */
    public final String id;

    @Override
    public final void onClick(DialogInterface dialogInterface, int x) {
        try {
            switch (kind) {
                case 0 -> {
                    EditText inputText = (EditText) first;
                    TextView accent = (TextView) second;
                    AppSettingActivity activity = (AppSettingActivity) third;
                    String userId = id;
                    // The dialog closes before validation, so a blank entry is handled by showing
                    // the hint and having the activity prompt again rather than by keeping this
                    // dialog open.
                    dialogInterface.dismiss();
                    Editable text = inputText.getText();
                    // isBlank counts empty and whitespace-only text as missing; for example, "  "
                    // takes this branch.
                    if (StringsKt.isBlank(text)) {
                        accent.setVisibility(View.VISIBLE);
                        accent.setText(R.string.text_set_nickname);
                        // Passes an empty name with the flag true; SignInResultListener makes the
                        // same call with false.
                        activity.requestSetUserName(new String(), userId, true);
                    } else {
                        String nickname = inputText.getText().toString();
                        // Reads at most one user_list document whose nickname equals the typed
                        // text. ClickTaskListener receives the finished task along with the
                        // activity, nickname and user id.
                        FirebaseFirestore.getInstance().collection("user_list")
                                .whereEqualTo("nickname", nickname)
                                .limit(1)
                                .get()
                                .addOnCompleteListener(new ClickTaskListener(activity, nickname, userId));
                    }
                }
                // Same steps as kind 0, but the activity is a PolicyActivity.
                case 1 -> {
                    EditText inputText = (EditText) first;
                    TextView accent = (TextView) second;
                    PolicyActivity activity = (PolicyActivity) third;
                    String userId = id;
                    dialogInterface.dismiss();
                    Editable text = inputText.getText();
                    if (StringsKt.isBlank(text)) {
                        accent.setVisibility(View.VISIBLE);
                        accent.setText(R.string.text_set_nickname);
                        activity.requestSetUserName(new String(), userId, true);
                    } else {
                        String nickname = inputText.getText().toString();
                        FirebaseFirestore.getInstance().collection("user_list")
                                .whereEqualTo("nickname", nickname)
                                .limit(1)
                                .get()
                                .addOnCompleteListener(new ClickTaskListener(activity, nickname, userId));
                    }
                }
                case 2 -> {
                    navigation_hub activity = (navigation_hub) first;
                    String id = this.id;
                    CharSequence name = (CharSequence) second;
                    Drawable icon = (Drawable) third;
                    FirebaseCrashlytics.getInstance().log("INFO: NavigationHub: openPopupFirstMapping: Delete in Added Games");
                    dialogInterface.dismiss();
                    // The mapping's package is looked up by id in MappingDatabase and passed along
                    // with the name and icon.
                    activity.showDeleteMappingDialog(id, name, MappingDatabase.getMappingPackage(id), icon);
                }
                default -> { // 3
                    navigation_hub activity = (navigation_hub) first;
                    String id = this.id;
                    CharSequence pkg = (CharSequence) second;
                    CheckBox checkBox = (CheckBox) third;
                    // Removes every gameList entry whose first column equals id, and logs each id
                    // it checks. Using iterator.remove keeps the removal legal during iteration,
                    // where calling list.remove would throw ConcurrentModificationException.
                    for (Iterator<String[]> iterator = activity.gameList.iterator(); iterator.hasNext(); ) {
                        String[] mapping = iterator.next();
                        String msg = "deleteMappingGame: " + mapping[0];
                        FirebaseCrashlytics.getInstance().log("INFO: NavigationHub: " + msg);
                        if (Objects.equals(id, mapping[0])) {
                            iterator.remove();
                        }
                    }
                    // The cache, CSV and app-list work runs only when canShowDialog returns true;
                    // the server removal below does not depend on it.
                    if (activity.canShowDialog()) {
                        // Remove the saved capture and rewrite the mapping file without this id
                        String capturePath = activity.requireContext().getCacheDir() + "/saved-" + pkg + ".webp";
                        if (new File(capturePath).exists()) {
                            new File(capturePath).delete();
                        }
                        // The mapping file is deleted and then recreated so that it holds only the
                        // records kept below.
                        if (new File(MappingDatabase.filePath).exists()) {
                            new File(MappingDatabase.filePath).delete();
                        }
                        CSVWriter writer = new CSVWriter(
                                new OutputStreamWriter(new FileOutputStream(MappingDatabase.filePath), "UTF-8"));
                        // One pass drops matching records from the in-memory mappingRecords and
                        // writes every other record in its original order, so memory and file end
                        // up with the same set.
                        Iterator<String[]> mappingIterator = MappingDatabase.mappingRecords.iterator();
                        while (mappingIterator.hasNext()) {
                            String[] mapping = mappingIterator.next();
                            if (Objects.equals(mapping[0], id)) {
                                mappingIterator.remove();
                                continue;
                            }
                            writer.writeNext(mapping);
                        }
                        // Closing flushes the buffered CSV output to the file.
                        writer.close();

                        // Put the app back into the installed app list
                        String packageName = pkg.toString();
                        try {
                            // When AppListManager has no PackageManager, the app-list step is
                            // skipped.
                            PackageManager packageManager = AppListManager.INSTANCE.getPackageManager();
                            if (packageManager != null) {
                                // If the package is no longer installed this throws, and the catch
                                // below logs a warning instead of stopping the deletion.
                                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                                if (applicationInfo != null) {
                                    List<ApplicationInfo> apps = AppListManager.INSTANCE.getRankedApps();
                                    // The app is inserted at position 0 only if the list does not
                                    // already contain it, so it is not added twice.
                                    if (!apps.contains(applicationInfo)) {
                                        apps.add(0, applicationInfo);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            String warning = "addRemovedApp: Not Found. " + packageName + " / maybe deleted app. "
                                    + e.getMessage();
                            Log.w("AppListManager", warning);
                            FirebaseCrashlytics.getInstance().log("WARN: AppListManager: " + warning);
                        }
                    }
                    // Server-side data is removed only for ids that MappingDatabase.isExtendedId
                    // accepts and only when the box is ticked; DeleteMappingCallback.INSTANCE
                    // receives the outcome.
                    if (MappingDatabase.isExtendedId(id) && checkBox.isChecked()) {
                        MappingDatabase.removeServerMappingData(id, pkg, DeleteMappingCallback.INSTANCE);
                    }
                    // Dismissal comes last, so if any step above throws, this branch does not
                    // close the dialog.
                    dialogInterface.dismiss();
                }
            }
        } catch (Throwable thrown) {
            // onClick cannot declare checked exceptions such as the IOException from the file
            // writes; rethrow lets them leave the method unchanged.
            throw rethrow(thrown);
        }
    }

    public ConfirmActionListener(EditText first, TextView second, AppSettingActivity third, String id) {
        this.kind = 0;
        this.first = first;
        this.second = second;
        this.third = third;
        this.id = id;
    }

    public ConfirmActionListener(EditText first, TextView second, PolicyActivity activity, String id) {
        this.kind = 1;
        this.first = first;
        this.second = second;
        this.third = activity;
        this.id = id;
    }

    /**
     * Differs from the next constructor only in its last parameter type, Drawable versus CheckBox,
     * and overload resolution on that type selects kind 2 or kind 3.
     */
    public ConfirmActionListener(navigation_hub first, String id, CharSequence second, Drawable drawable) {
        this.kind = 2;
        this.first = first;
        this.id = id;
        this.second = second;
        this.third = drawable;
    }

    public ConfirmActionListener(navigation_hub first, String id, CharSequence second, CheckBox checkBox) {
        this.kind = 3;
        this.first = first;
        this.id = id;
        this.second = second;
        this.third = checkBox;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is. The
        // RuntimeException return type lets callers write "throw rethrow(t)" so the compiler sees
        // that the path ends.
        throw (T) thrown;
    }
}
