/*
 * Handles clicks on the add-gamepad screen with one listener type whose action code picks the
 * behaviour: going back, showing a model's manual and video buttons, opening the guide screen,
 * starting a Bluetooth scan after permission and adapter checks, or opening a manual or video
 * link. Action 1 is the hub: for the clicked model button it relabels the fragment's manual and
 * video buttons and wires them to new listeners, most of them this class with actions 4 to 10.
 * Manual links and the s1_plus and s2_old video links are read from Remote Config when clicked;
 * the other video links are read while action 1 wires the buttons.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.tellaren.shaksapp.AddGamepadFragment;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.directions.GuideGamepadFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import kotlin.text.StringsKt;

public final class GamepadClickListener implements View.OnClickListener {
    /**
     * Branch selector for onClick: 0 back, 1 model chosen, 2 guide, 3 Bluetooth scan, 4 to 9 a
     * manual or video link, and any other value the manual_s5i link.
     */
    public final int action;
    /**
     * Screen whose views, Remote Config and Bluetooth adapter every branch reads.
     */
    public final AddGamepadFragment fragment;

    /**
     * The switch has only a default arm, so every action value is stored unchecked; a value with
     * no case in onClick, such as 10, later runs that method's default branch.
     */
    public GamepadClickListener(AddGamepadFragment fragment, int action) {
        this.action = action;
        switch (action) {
            default:
                this.fragment = fragment;
                break;
        }
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        // Shared by the link branches: url stays null unless Remote Config is present, and hasUrl
        // turns false when url is null or blank, which chooses between opening url and the
        // branch's fallback.
        String url = null;
        boolean hasUrl = true;
        switch (action) {
            case 0: {
                // cleanUp runs before the back press, while the fragment is still the current
                // screen.
                AddGamepadFragment fragment = this.fragment;
                fragment.cleanUp();
                fragment.requireActivity().onBackPressed();
                break;
            }
            case 1: {
                AddGamepadFragment fragment = this.fragment;
                // The how-to panel and the manual button are shown for every model, the default
                // arm included.
                View view2 = fragment.connectHowTo;
                view2.setVisibility(View.VISIBLE);
                fragment.getManualButton().setVisibility(View.VISIBLE);
                FirebaseRemoteConfig remoteConfig;
                // The clicked view's id picks the model. For example, button_s2_old sets the
                // manual text to the _s2_old string, a space and menu_show_manual, then wires the
                // manual button to action 6 (manual_s2_2019) and the video button to action 7
                // (youtube_s2_2019).
                switch(view.getId()) {
                    case R.id.button_s1_plus:
                        fragment.getManualText().setText(fragment.getString(R.string._s1_plus) + " " + fragment.getString(R.string.menu_show_manual));
                        fragment.getVideoText().setText(fragment.getString(R.string._s1_plus) + " " + fragment.getString(R.string.text_howto_video));
                        // Action 4 opens manual_s1_plus and action 5 opens youtube_s1_plus; the
                        // video button is shown unconditionally because action 5 falls back to a
                        // playlist resource.
                        fragment.getManualButton().setOnClickListener(new GamepadClickListener(fragment, 4));
                        fragment.getVideoButton().setVisibility(View.VISIBLE);
                        fragment.getVideoButton().setOnClickListener(new GamepadClickListener(fragment, 5));
                        break;
                    case R.id.button_s2_old:
                        fragment.getManualText().setText(fragment.getString(R.string._s2_old) + " " + fragment.getString(R.string.menu_show_manual));
                        fragment.getVideoText().setText(fragment.getString(R.string._s2_old) + " " + fragment.getString(R.string.text_howto_video));
                        // Action 7 has the same fallback as action 5, so this video button is also
                        // always visible.
                        fragment.getManualButton().setOnClickListener(new GamepadClickListener(fragment, 6));
                        fragment.getVideoButton().setVisibility(View.VISIBLE);
                        fragment.getVideoButton().setOnClickListener(new GamepadClickListener(fragment, 7));
                        break;
                    case R.id.button_s2_ios:
                        fragment.getManualText().setText(fragment.getString(R.string._s2_ios) + " " + fragment.getString(R.string.menu_show_manual));
                        fragment.getVideoText().setText(fragment.getString(R.string._s2_ios) + " " + fragment.getString(R.string.text_howto_video));
                        fragment.getManualButton().setOnClickListener(new GamepadClickListener(fragment, 8));
                        // The video link comes from Remote Config. With no config, or a value that
                        // is null or blank, the video button is hidden rather than
                        // left pointing nowhere.
                        remoteConfig = fragment.remoteConfig;
                        if(remoteConfig != null) {
                            url = remoteConfig.getValue("youtube_s2i").asString();
                        }
                        if(url == null || StringsKt.isBlank(url)) {
                            hasUrl = false;
                        }
                        if(!hasUrl) {
                            fragment.getVideoButton().setVisibility(View.GONE);
                            break;
                        } else {
                            fragment.getVideoButton().setVisibility(View.VISIBLE);
                            fragment.getVideoButton().setOnClickListener(new UrlClickListener(fragment, url, 0));
                            break;
                        }
                    // Same Remote Config check as the s2_ios arm, but a usable URL goes to a
                    // ClickHandler instead of a UrlClickListener.
                    case R.id.button_s3:
                        fragment.getManualText().setText(fragment.getString(R.string._s3) + " " + fragment.getString(R.string.menu_show_manual));
                        fragment.getVideoText().setText(fragment.getString(R.string._s3) + " " + fragment.getString(R.string.text_howto_video));
                        fragment.getManualButton().setOnClickListener(new GamepadClickListener(fragment, 9));
                        remoteConfig = fragment.remoteConfig;
                        if(remoteConfig != null) {
                            url = remoteConfig.getValue("youtube_s3i").asString();
                        }
                        if(url == null || StringsKt.isBlank(url)) {
                            hasUrl = false;
                        }
                        if(!hasUrl) {
                            fragment.getVideoButton().setVisibility(View.GONE);
                            break;
                        } else {
                            fragment.getVideoButton().setVisibility(View.VISIBLE);
                            fragment.getVideoButton().setOnClickListener(new ClickHandler(fragment, url));
                            break;
                        }
                    // The manual button gets action 10, which has no case in onClick and so runs
                    // the default branch reading manual_s5i; the video URL goes to
                    // UrlClickListener with action 1.
                    case R.id.button_s5:
                        fragment.getManualText().setText(fragment.getString(R.string._s5) + " " + fragment.getString(R.string.menu_show_manual));
                        fragment.getVideoText().setText(fragment.getString(R.string._s5) + " " + fragment.getString(R.string.text_howto_video));
                        fragment.getManualButton().setOnClickListener(new GamepadClickListener(fragment, 10));
                        remoteConfig = fragment.remoteConfig;
                        if(remoteConfig != null) {
                            url = remoteConfig.getValue("youtube_s5i").asString();
                        }
                        if(url == null || StringsKt.isBlank(url)) {
                            hasUrl = false;
                        }
                        if(!hasUrl) {
                            fragment.getVideoButton().setVisibility(View.GONE);
                            break;
                        } else {
                            fragment.getVideoButton().setVisibility(View.VISIBLE);
                            fragment.getVideoButton().setOnClickListener(new UrlClickListener(fragment, url, 1));
                            break;
                        }
                    // Any other id gets the fragment's own manualListener and the plain
                    // menu_show_manual label, and the video button is hidden, so it cannot keep a
                    // listener wired for an earlier model.
                    default:
                        fragment.getManualButton().setOnClickListener(fragment.manualListener);
                        fragment.getManualText().setText(R.string.menu_show_manual);
                        fragment.getManualButton().setVisibility(View.VISIBLE);
                        fragment.getVideoButton().setVisibility(View.GONE);
                        break;
                }
                break;
            }
            case 2: {
                AddGamepadFragment fragment = this.fragment;
                // The clicked view's id is passed to the guide destination under the key "view.id"
                // as its navigation arguments.
                Bundle bundle = new Bundle();
                bundle.putInt("view.id", view.getId());
                NavHostFragment.findNavController(fragment).navigate(R.id.action_addGamepadFragment_to_guideGamepadFragment, bundle, null);
                break;
            }
            case 3: {
                AddGamepadFragment fragment = this.fragment;
                // checkSelfPermission returns 0 for granted and -1 for denied, so the sum is 0
                // only when both location permissions are granted. For example, fine granted and
                // coarse denied gives 0 + -1 = -1, and the permission dialog is shown instead of a
                // scan.
                int permissionCheck1 = fragment.requireActivity().checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
                int permissionCheck2 = fragment.requireActivity().checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
                boolean permission = permissionCheck1 + permissionCheck2 == 0;
                if(!permission) {
                    String titlePermission = fragment.getString(R.string.text_title_permission);
                    String permissionText = fragment.getString(R.string.text_bluetooth_permission_desc);

                    // The permission text is a format string; its placeholder receives the
                    // localized OK label, the same label used for the dialog's positive button
                    // below.
                    String localizedPermissionText = String.format(permissionText, fragment.getString(android.R.string.ok));

                    // OK is handled by AddGamepadDialogClickListener action 0 and Cancel by action
                    // 1.
                    AddGamepadDialogClickListener positiveClick = new AddGamepadDialogClickListener(fragment, 0);
                    AddGamepadDialogClickListener negativeClick = new AddGamepadDialogClickListener(fragment, 1);

                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                    builder.setTitle(titlePermission);
                    builder.setMessage(localizedPermissionText);
                    builder.setPositiveButton(android.R.string.ok, positiveClick);
                    builder.setNegativeButton(android.R.string.cancel, negativeClick);
                    AlertDialog alertDialog = builder.create();

                    if(alertDialog != null) {
                        alertDialog.show();
                    }



                } else if(fragment.bluetoothAdapter.isEnabled()) {
                    // A scan already running is cancelled and, after a 100 ms pause on this
                    // thread, started again, so every press begins a fresh discovery; an idle
                    // adapter starts scanning at once.
                    if(fragment.bluetoothAdapter.isDiscovering()) {
                        fragment.bluetoothAdapter.cancelDiscovery();
                        SystemClock.sleep(100L);
                        fragment.bluetoothAdapter.startDiscovery();
                    } else
                        fragment.bluetoothAdapter.startDiscovery();
                } else {
                    // Permissions are granted but the adapter is off: a one-button dialog whose OK
                    // goes to AddGamepadDialogClickListener action 2.
                    String titleSetting = fragment.getString(R.string.bluetooth_setting);
                    String settingText = fragment.getString(R.string.text_bluetooth_setting);
                    AddGamepadDialogClickListener positiveClick = new AddGamepadDialogClickListener(fragment, 2);
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                    builder.setTitle(titleSetting);
                    builder.setMessage(settingText);
                    builder.setPositiveButton(android.R.string.ok, positiveClick);

                    AlertDialog alertDialog = builder.create();
                    if(alertDialog != null) {
                        alertDialog.show();
                    }


                }

                break;
            }
            case 4: {
                AddGamepadFragment fragment = this.fragment;
                // Manual link for s1_plus. A non-blank Remote Config value opens through an
                // ACTION_VIEW intent; otherwise LinkUtils.requestStoragePermission is asked first,
                // and only when it returns true is url handed to LinkUtils.openLink.
                FirebaseRemoteConfig remoteConfig = fragment.remoteConfig;
                if(remoteConfig != null) {
                    url = remoteConfig.getValue("manual_s1_plus").asString();
                }
                if(url == null || StringsKt.isBlank(url)) {
                    hasUrl = false;
                }
                if(!hasUrl) {
                    if(GuideGamepadFragment.LinkUtils.requestStoragePermission(
                            fragment.requireActivity())) {
                        // The context falls back to fragment.requireContext() when fragment.getContext() is null.
                        Context context = fragment.getContext();
                        if(context == null)
                            context = fragment.requireContext();

                        GuideGamepadFragment.LinkUtils.openLink(context,url);
                    }

                } else {
                    Uri parse = Uri.parse(url);
                    fragment.startActivity(new Intent("android.intent.action.VIEW", parse));

                }
                break;
            }
            case 5: {
                AddGamepadFragment fragment = this.fragment;
                FirebaseRemoteConfig remoteConfig = fragment.remoteConfig;
                if(remoteConfig != null) {
                    url = remoteConfig.getValue("youtube_s1_plus").asString();
                }
                if(url == null || StringsKt.isBlank(url)) {
                    hasUrl = false;
                }
                // A missing or blank youtube_s1_plus value falls back to the
                // link_youtube_playlist_s1plus string resource, so this branch starts a VIEW
                // intent on every click.
                Uri parse = Uri.parse(!hasUrl ?
                        fragment.getString(R.string.link_youtube_playlist_s1plus)
                        : url);
                fragment.startActivity(new Intent("android.intent.action.VIEW", parse));

                break;
            }
            case 6: {
                AddGamepadFragment fragment = this.fragment;
                // Same flow as action 4, with the key manual_s2_2019.
                FirebaseRemoteConfig remoteConfig = fragment.remoteConfig;
                if(remoteConfig != null) {
                    url = remoteConfig.getValue("manual_s2_2019").asString();
                }
                if(url == null || StringsKt.isBlank(url)) {
                    hasUrl = false;
                }
                if(!hasUrl) {
                    if(GuideGamepadFragment.LinkUtils.requestStoragePermission(
                            fragment.requireActivity())) {
                        Context context = fragment.getContext();
                        if(context == null)
                            context = fragment.requireContext();

                        GuideGamepadFragment.LinkUtils.openLink(context,url);
                    }

                } else {
                    Uri parse = Uri.parse(url);
                    fragment.startActivity(new Intent("android.intent.action.VIEW", parse));

                }
                break;
            }
            case 7: {
                AddGamepadFragment fragment = this.fragment;
                // Same fallback as action 5, with youtube_s2_2019 and link_youtube_playlist_s2.
                FirebaseRemoteConfig remoteConfig = fragment.remoteConfig;
                if(remoteConfig != null) {
                    url = remoteConfig.getValue("youtube_s2_2019").asString();
                }
                if(url == null || StringsKt.isBlank(url)) {
                    hasUrl = false;
                }
                Uri parse = Uri.parse(!hasUrl ?
                        fragment.getString(R.string.link_youtube_playlist_s2)
                        : url);
                fragment.startActivity(new Intent("android.intent.action.VIEW", parse));

                break;
            }
            case 8: {
                AddGamepadFragment fragment = this.fragment;
                // Same flow as action 4, with the key manual_s2i, for the s2_ios model.
                FirebaseRemoteConfig remoteConfig = fragment.remoteConfig;
                if(remoteConfig != null) {
                    url = remoteConfig.getValue("manual_s2i").asString();
                }
                if(url == null || StringsKt.isBlank(url)) {
                    hasUrl = false;
                }
                if(!hasUrl) {
                    if(GuideGamepadFragment.LinkUtils.requestStoragePermission(
                            fragment.requireActivity())) {
                        Context context = fragment.getContext();
                        if(context == null)
                            context = fragment.requireContext();

                        GuideGamepadFragment.LinkUtils.openLink(context,url);
                    }

                } else {
                    Uri parse = Uri.parse(url);
                    fragment.startActivity(new Intent("android.intent.action.VIEW", parse));

                }
                break;
            }
            case 9: {
                AddGamepadFragment fragment = this.fragment;
                // Same flow as action 4, with the key manual_s3i, for the s3 model.
                FirebaseRemoteConfig remoteConfig = fragment.remoteConfig;
                if(remoteConfig != null) {
                    url = remoteConfig.getValue("manual_s3i").asString();
                }
                if(url == null || StringsKt.isBlank(url)) {
                    hasUrl = false;
                }
                if(!hasUrl) {
                    if(GuideGamepadFragment.LinkUtils.requestStoragePermission(
                            fragment.requireActivity())) {
                        Context context = fragment.getContext();
                        if(context == null)
                            context = fragment.requireContext();

                        GuideGamepadFragment.LinkUtils.openLink(context,url);
                    }

                } else {
                    Uri parse = Uri.parse(url);
                    fragment.startActivity(new Intent("android.intent.action.VIEW", parse));

                }
                break;
            }
            default: {
                // Reached by action 10, which the s5 model button wires, and by any other
                // unmatched action; reads manual_s5i with the same flow as action 4.
                AddGamepadFragment fragment = this.fragment;
                FirebaseRemoteConfig remoteConfig = fragment.remoteConfig;
                if(remoteConfig != null) {
                    url = remoteConfig.getValue("manual_s5i").asString();
                }
                if(url == null || StringsKt.isBlank(url)) {
                    hasUrl = false;
                }
                if(!hasUrl) {
                    if(GuideGamepadFragment.LinkUtils.requestStoragePermission(
                            fragment.requireActivity())) {
                        Context context = fragment.getContext();
                        if(context == null)
                            context = fragment.requireContext();

                        GuideGamepadFragment.LinkUtils.openLink(context,url);
                    }

                }
                else {
                    Uri parse = Uri.parse(url);
                    fragment.startActivity(new Intent("android.intent.action.VIEW", parse));

                }
                break;
            }
        }
    }

}
