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
import gamepad.GamepadCore;
import gamepad2.GamepadAdminList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * kind 0 handles a captured-image Uri. Any other kind handles a Bluetooth permission Boolean.
 */
public final class ActivityResultCallback implements androidx.activity.result.b_2 {
    public final int kind;
    public final KeyMappingActivity activity;

    public ActivityResultCallback(KeyMappingActivity keyMappingActivity, int kind) {
        this.kind = kind;
        this.activity = keyMappingActivity;
    }

    @Override
    public final void c(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    KeyMappingActivity owner = this.activity;
                    Uri uri = (Uri) obj;
                    p1.x_2.e(owner, "this$0");
                    String message = p1.x_2.p("registerForActivityResult: Captured Image. = ", uri);
                    p1.x_2.e(message, "msg");
                    e.i_2 logger = e.i_2.a(f9.a_2.a);
                    logger.a("INFO: KeyMappingActivity: " + message);
                    // A null Uri skips all image work. The gamepad callbacks below are still
                    // reattached.
                    if ((uri!=null)) {
                        ImageView imageView = owner.backgroundView;
                        if ((imageView!=null)) {
                            imageView.setImageURI(uri);
                            if ((owner.backgroundView!=null)) {
                                imageView.setOnLongClickListener(HideOnLongClickListener.instance);
                                // The name depends only on captureName, so a second capture with
                                // the same name overwrites the cached file.
                                File file = new File(p1.x_2.p(owner.getCacheDir() + "/captured-" + owner.captureName, ".webp"));
                                InputStream openInputStream = owner.getContentResolver().openInputStream(uri);
                                Bitmap bitmap = BitmapFactory.decodeStream(openInputStream);

                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                // WEBP_LOSSY is used from API 30, where plain WEBP is deprecated.
                                // imageQuality is the 0..100 compress quality.
                                bitmap.compress(Build.VERSION.SDK_INT >= 30 ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP, owner.imageQuality, fileOutputStream);
                                fileOutputStream.flush();
                                fileOutputStream.close();
                                if (openInputStream!=null) {
                                    openInputStream.close();
                                }

                                ImageView imageView2 = owner.backgroundView;
                                if ((imageView2!=null)) {
                                    imageView2.setVisibility(View.VISIBLE);
                                } else {
                                    // This branch never returns normally. throw null raises
                                    // NullPointerException if the call above it did not throw.
                                    p1.x_2.q("backgroundView");
                                    throw null;
                                }
                            } else {
                                p1.x_2.q("backgroundView");
                                throw null;
                            }
                        } else {
                            p1.x_2.q("backgroundView");
                            throw null;
                        }

                        ImageView imageView3 = owner.buttonVisible;
                        if ((imageView3!=null)) {
                            imageView3.setEnabled(true);
                        } else {
                            p1.x_2.q("buttonVisible");
                            throw null;
                        }
                    }
                    // Runs after every capture result, so input goes to the activity again whether
                    // or not an image came back.
                    GamepadAdminList def = GamepadAdminList.INSTANCE;
                    GamepadCore gamepad = def.getDefaultGamepad();
                    if (gamepad != null) {
                        gamepad.callbacks = owner;
                    }
                    return;
                default:
                    KeyMappingActivity keyMappingActivity = this.activity;
                    boolean booleanValue = (Boolean) obj;
                    p1.x_2.e(keyMappingActivity, "this$0");
                    if (booleanValue) {
                        GamepadAdminList def2 = GamepadAdminList.INSTANCE;
                        // Gamepads are refreshed before the grant callback, so it sees the current
                        // device list.
                        def2.refreshAndGetGamepads();
                        keyMappingActivity.onBluetoothPermissionGranted();
                        return;
                    }
                    // On denial the dialog is kept in activity.dialog. Listener kinds 3 and 4 are
                    // the settings and launch actions.
                    keyMappingActivity.dialog = new AlertDialog.Builder(keyMappingActivity).setIcon(R.drawable.ic_baseline_bluetooth_24).setTitle(R.string.bluetooth_setting).setMessage(R.string.text_error_bluetooth_permission).setPositiveButton(R.string.text_application_setting, new DialogClickListener(keyMappingActivity, 3)).setNegativeButton(R.string.text_launch_app, new DialogClickListener(keyMappingActivity, 4)).create();
                    AlertDialog alertDialog = keyMappingActivity.dialog;
                    if (alertDialog != null) {
                        alertDialog.show();
                        return;
                    } else {
                        return;
                    }
            }
        } catch (IOException ex) {
            // IOException from openInputStream or the file writes leaves unchanged. c cannot
            // declare checked exceptions.
            throw rethrowUnchecked(ex);
        }
    }

    // チェック例外をラップせずにそのまま呼び出し元へ投げる
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
