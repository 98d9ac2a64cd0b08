/*
 * Handles two activity results for the key-mapping screen, chosen by kind. Kind 0 takes a picked
 * image Uri: it shows the image in the activity's background view, writes a WEBP copy into the
 * cache directory, reveals the view and enables the visibility button, then points the default
 * gamepad's listener back at the activity. Any other kind takes a permission Boolean: a grant
 * refreshes the gamepad list and calls onBluetoothPermissionGranted, and a denial builds and shows
 * a dialog. IOException is passed up unwrapped through rethrowUnchecked.
 */
package app.mapping;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.services.KeyMappingActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import kotlin.jvm.internal.Intrinsics;
import gamepad.GamepadCore;
import gamepad2.GamepadAdminList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ActivityResultCallback implements androidx.activity.result.ActivityResultCallback {
    /**
     * 0 selects the image-Uri branch, and every other value is treated as the Boolean permission
     * branch, so the result type handed to onActivityResult must match the kind.
     */
    public final int kind;
    public final KeyMappingActivity activity;

    public ActivityResultCallback(KeyMappingActivity keyMappingActivity, int kind) {
        this.kind = kind;
        this.activity = keyMappingActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    KeyMappingActivity owner = this.activity;
                    // A null Uri skips the whole image block but still reaches the gamepad step
                    // below.
                    Uri uri = (Uri) obj;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    String message = Intrinsics.stringPlus("registerForActivityResult: Captured Image. = ", uri);
                    Intrinsics.checkNotNullParameter(message, "msg");
                    FirebaseCrashlytics.getInstance().log("INFO: KeyMappingActivity: " + message);
                    if ((uri!=null)) {
                        // backgroundView and buttonVisible must already be set, because a null
                        // here throws UninitializedPropertyAccessException instead of drawing;
                        // this result must not arrive before the activity has bound its views.
                        ImageView imageView = owner.backgroundView;
                        if ((imageView!=null)) {
                            imageView.setImageURI(uri);
                            if ((owner.backgroundView!=null)) {
                                imageView.setOnLongClickListener(HideOnLongClickListener.instance);
                                // The cache file name depends only on owner.captureName, so two
                                // captures with the same name overwrite one another.
                                File file = new File(owner.getCacheDir() + "/captured-" + owner.captureName + ".webp");
                                InputStream openInputStream = owner.getContentResolver().openInputStream(uri);
                                // The image is opened and decoded again through the content
                                // resolver, separately from setImageURI above, to get a Bitmap
                                // that can be recompressed.
                                Bitmap bitmap = BitmapFactory.decodeStream(openInputStream);

                                // Content that does not decode as an image is not cached.
                                if (bitmap != null) {
                                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                                    // WEBP_LOSSY exists only from API 30, so older releases fall
                                    // back to WEBP; owner.imageQuality is the 0–100 compression
                                    // quality that Bitmap.compress expects.
                                    bitmap.compress(Build.VERSION.SDK_INT >= 30 ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP, owner.imageQuality, fileOutputStream);
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                }
                                if (openInputStream!=null) {
                                    openInputStream.close();
                                }

                                ImageView imageView2 = owner.backgroundView;
                                if ((imageView2!=null)) {
                                    imageView2.setVisibility(View.VISIBLE);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("backgroundView");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("backgroundView");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("backgroundView");
                            throw null;
                        }

                        ImageView imageView3 = owner.buttonVisible;
                        if ((imageView3!=null)) {
                            imageView3.setEnabled(true);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("buttonVisible");
                            throw null;
                        }
                    }
                    // Reached for both null and non-null Uris; if getDefaultGamepad returns null,
                    // no listener is set and nothing else happens.
                    GamepadAdminList def = GamepadAdminList.INSTANCE;
                    GamepadCore gamepad = def.getDefaultGamepad();
                    if (gamepad != null) {
                        gamepad.listener = owner;
                    }
                    return;
                default:
                    KeyMappingActivity keyMappingActivity = this.activity;
                    // The cast is followed by unboxing, so a null result throws
                    // NullPointerException here.
                    boolean booleanValue = (Boolean) obj;
                    Intrinsics.checkNotNullParameter(keyMappingActivity, "this$0");
                    if (booleanValue) {
                        GamepadAdminList def2 = GamepadAdminList.INSTANCE;
                        // The gamepad list is refreshed, with its return value ignored, before the
                        // activity's grant handler runs.
                        def2.refreshAndGetGamepads();
                        keyMappingActivity.onBluetoothPermissionGranted();
                        return;
                    }
                    // On denial the dialog is kept in activity.alertDialog. Listener kinds 3 and 4 are
                    // the settings and launch actions.
                    keyMappingActivity.alertDialog = new AlertDialog.Builder(keyMappingActivity).setIcon(R.drawable.ic_baseline_bluetooth_24).setTitle(R.string.bluetooth_setting).setMessage(R.string.text_error_bluetooth_permission).setPositiveButton(R.string.text_application_setting, new KeyMappingDialogListener(keyMappingActivity, 3)).setNegativeButton(R.string.text_launch_app, new KeyMappingDialogListener(keyMappingActivity, 4)).create();
                    AlertDialog alertDialog = keyMappingActivity.alertDialog;
                    if (alertDialog != null) {
                        alertDialog.show();
                        return;
                    } else {
                        return;
                    }
            }
        } catch (IOException ex) {
            // IOException from openInputStream or the file writes leaves unchanged. onActivityResult cannot
            // declare checked exceptions.
            throw rethrowUnchecked(ex);
        }
    }

    // チェック例外をラップせずにそのまま呼び出し元へ投げる
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because T is erased, the cast performs no runtime check and the original exception,
        // checked or not, propagates as it is. The RuntimeException return type exists only so
        // callers can write throw before the call; the method never returns.
        throw (T) thrown;
    }
}
