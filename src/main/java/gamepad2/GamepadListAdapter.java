/*
 * Shows gamepads in a RecyclerView with a fixed four rows, each bound from the gamepads entry at
 * the same position. bind picks a card style from the device name: a blank placeholder, two fixed
 * named cards, an add card, or a real gamepad. A real gamepad is filled in at once by bindGamepad
 * when its device id and battery state allow; otherwise an AdapterGamepadListener is stored on the
 * gamepad and a coroutine is launched on the holder's job. bindGamepad maps the gamepad status and
 * current input sources to a mode string, logs the sources to Crashlytics and composes the status
 * line.
 */
package gamepad2;

import android.util.Log;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tellaren.shaksapp.R;

import java.util.List;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.JobKt;

/**
 * Adapter for a RecyclerView that displays the gamepads' information.
 */
public final class GamepadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Indexed by adapter position, so it must hold at least four entries, since every position
     * below getItemCount is looked up with get.
     */
    public final List<Gamepad> gamepads;
    /**
     * bind attaches this to every card style except the blank placeholder, while the long-click
     * listener goes only on real gamepad cards.
     */
    public final View.OnClickListener clickListener;
    public final View.OnLongClickListener longClickListener;

    public GamepadListAdapter(@NonNull List<Gamepad> gamepads, View.OnClickListener clickListener,
                              View.OnLongClickListener longClickListener){
        this.gamepads = gamepads;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemCount() {
        // The count is four whatever the size of gamepads, so a shorter list makes
        // onBindViewHolder throw IndexOutOfBoundsException.
        return 4;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        GamepadViewHolder gamepadHolder = (GamepadViewHolder) holder;
        // The cast holds because onCreateViewHolder creates only GamepadViewHolder instances.
        Gamepad g = gamepads.get(i);
        gamepadHolder.bind(g);
    }

    /**
     * Detaching a row clears only the listener of the gamepad at that holder's position, so
     * pending deferred updates for the other rows still reach their views.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // getAdapterPosition returns NO_POSITION (-1) when the holder is no longer tied to an
        // item, and get(-1) would throw, so in that case the listener is left as it is.
        int pos = holder.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION) gamepads.get(pos).listener = null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_gamepad,
                                                                     parent, false);

        // Each new holder overwrites vh, so the field refers only to the most recently created
        // one.
        vh = new GamepadViewHolder(item);

        return vh;
    }

    /**
     * The holder is an inner, not static, class, so bind can reach the adapter's click listeners
     * and pass GamepadListAdapter.this to AdapterGamepadListener.
     */
    public final class GamepadViewHolder extends RecyclerView.ViewHolder {

        public final View item;
        public final CardView layoutCard;
        public final ImageView imageGamepad;
        public final TextView textGamepadName;
        public final TextView textGamepadStatus;

        /**
         * Handle passed to launchGamepadBind; before each new launch, bind cancels it and swaps in
         * a fresh job, so this field always refers to the job launched last.
         */
        public CompletableJob job;

        public GamepadViewHolder(@NonNull View view) {
            super(view);

            item = view;

            layoutCard = view.findViewById(R.id.layout_card);
            imageGamepad = view.findViewById(R.id.image_gamepad);
            textGamepadName = view.findViewById(R.id.text_gamepad_name);
            textGamepadStatus = view.findViewById(R.id.text_gamepad_status);

            // A job exists from construction, so the first deferred bind always has one to cancel.
            this.job = JobKt.Job(null);
        }

        /**
         * Resets the card's long-click state, then chooses one card style by testing deviceName in
         * order: blank, the S1+ name, the localized other-controller label, the literal "add", and
         * otherwise a real gamepad.
         */
        private void bind(Gamepad g){
            Log.i("AdapterGamepadList", "bind: " + g.deviceName);

            // Refreshed before the name checks below, since they branch on g.deviceName.
            g.findDevice();

            // Holders are recycled, so long-click is cleared first and only the real-gamepad
            // branch turns it back on.
            item.setOnLongClickListener(null);
            item.setLongClickable(false);

            // When the name is blank, the row shows the no-gamepad placeholder with no
            // image and no status line.
            if(g.deviceName.isBlank()) {
                layoutCard.setBackgroundResource(R.drawable.card_edge);
                imageGamepad.setVisibility(View.INVISIBLE);
                textGamepadName.setText(R.string.text_error_no_gamepad);
                textGamepadName.setTextColor(ContextCompat.getColor(textGamepadName.getContext(),
                                                                    R.color.textColorSmallText));
                textGamepadStatus.setVisibility(View.GONE);
            }

            else if(g.deviceName.equals("SHAKS Gamepad S1+")){
                imageGamepad.setImageResource(R.drawable.ic_shaks_s1);
                textGamepadStatus.setText(R.string.text_launch_shooting);
                textGamepadName.setText("SHAKS Gamepad S1+");
                textGamepadName.setTextColor(ContextCompat.getColor(textGamepadName.getContext(),
                                                                    R.color.textColorPrimary));
                textGamepadStatus.setVisibility(View.VISIBLE);
                layoutCard.setBackgroundResource(R.drawable.card_detect);
                imageGamepad.setVisibility(View.VISIBLE);

                item.setOnClickListener(clickListener);
            }

            else if(g.deviceName.equals(getString(R.string.text_other_controller))){
                // This card appears only when deviceName holds the exact localized
                // other-controller text for the current locale.
                imageGamepad.setImageResource(R.drawable.ic_gamepad_disconnect);
                textGamepadStatus.setText(R.string.text_device_unavailable);
                textGamepadName.setText(getString(R.string.text_other_controller));
                textGamepadStatus.setVisibility(View.VISIBLE);
                imageGamepad.setVisibility(View.VISIBLE);

                item.setOnClickListener(clickListener);
            }

            /* Add gamepad */
            else if(g.deviceName.equals("add")) {
                // Add gamepad.
                imageGamepad.setImageResource(R.drawable.ic_baseline_add_white_24);

                textGamepadName.setText(R.string.text_add_gamepad);
                textGamepadName.setTextColor(ContextCompat.getColor(textGamepadName.getContext(),
                                                                    R.color.ForceWhite));

                imageGamepad.setVisibility(View.VISIBLE);
                textGamepadStatus.setVisibility(View.GONE);

                layoutCard.setBackgroundResource(R.drawable.card_add);

                item.setOnClickListener(clickListener);
            }

            else {
                // Gamepad.
                item.setTag(g.description);
                textGamepadName.setText(g.deviceName);
                textGamepadStatus.setText(R.string.text_connecting);
                textGamepadName.setTextColor(ContextCompat.getColor(textGamepadName.getContext(),
                                                                    R.color.textColorPrimary));
                textGamepadStatus.setVisibility(View.VISIBLE);
                imageGamepad.setVisibility(View.VISIBLE);

                layoutCard.setBackgroundResource(R.drawable.card_detect);

                item.setOnLongClickListener(longClickListener);
                item.setOnClickListener(clickListener);

                // Binds at once when the device id is positive and the battery check passes, or
                // when the id is negative. An id of 0, or a positive id whose battery check fails,
                // takes the deferred path: id 5 with isBatteryOk false goes to the else branch,
                // while id -3 binds directly.
                if((g.getDeviceId() > 0 && g.isBatteryOk()) || g.getDeviceId() < 0) {
                    this.bindGamepad(g);
                }

                else {
                    // Fill in the info later from a coroutine.
                    g.listener = new AdapterGamepadListener(g, this, GamepadListAdapter.this);

                    // The listener is stored on g before the old job is cancelled and replaced, so
                    // this.job ends up pointing at the job launched just below.
                    this.job.cancel(null); // Cancel previous job.

                    // Start new job.
                    CompletableJob newJob = this.job = JobKt.Job(null);

                    // Passing newJob ties this launch to the job that the next bind of this holder
                    // will cancel.
                    GamepadBindSuspendKt.launchGamepadBind(newJob, g, this);
                }
            }
        }

        /**
         * Fills a real gamepad card. It computes a mode string from g.status and the device's
         * current sources, logs the sources, then builds the status line from connection, USB
         * permission, firmware and brand.
         */
        public final void bindGamepad(@NonNull Gamepad g) {
            Log.i("AdapterGamepadList", "setGamepadInfo: " + g.description);

            item.setTag(g.description);
            textGamepadName.setText(g.deviceName);

            InputDevice device = InputDevice.getDevice(g.getDeviceId());
            // source feeds only the log text below; a device id with no InputDevice gives 0.
            int source = device == null ? 0 : device.getSources();

            int modeResId;
            InputDevice modeDevice = InputDevice.getDevice(g.getDeviceId());
            int sources = modeDevice == null ? 0 : modeDevice.getSources();

            // The mode is worked out when g has no stored inputDevice or the current lookup
            // reports sources. A stored device whose id getDevice no longer resolves gives sources
            // 0 and shows the no-gamepad text.
            if(g.inputDevice == null || sources != 0x00000000) {
                // Status selects the mode. For statuses 1, 2, 5 and 7, the plain mode can become
                // its _error variant when the expected input class is missing; for example, status
                // 2 with sources lacking SOURCE_CLASS_BUTTON gives mode_windows_error.
                switch (g.status) {
                    case 0:
                        // Checks run in order: a non-positive id wins over any sources, and the
                        // button class is tested before the touchscreen, so a device reporting
                        // both shows mode_android.
                        if(g.getDeviceId() <= 0)
                            modeResId = R.string.text_error_no_gamepad;
                        else if((sources & InputDevice.SOURCE_CLASS_BUTTON)
                                                            == InputDevice.SOURCE_CLASS_BUTTON)
                            modeResId = R.string.mode_android;
                        else if((sources & InputDevice.SOURCE_TOUCHSCREEN)
                                                            == InputDevice.SOURCE_TOUCHSCREEN)
                            modeResId = R.string.mode_touch;
                        else modeResId = R.string.mode_unknown;
                        break;

                    case 1:
                        // The error text appears only when the gamepad is both not connected and
                        // lacking button-class sources; being connected alone is enough for
                        // mode_android.
                        if(!g.isConnected() && (sources & InputDevice.SOURCE_CLASS_BUTTON)
                                                            != InputDevice.SOURCE_CLASS_BUTTON)
                            modeResId = R.string.mode_android_error;
                        else modeResId = R.string.mode_android;
                        break;

                    case 2:
                        if((sources & InputDevice.SOURCE_CLASS_BUTTON)
                                                            == InputDevice.SOURCE_CLASS_BUTTON)
                            modeResId = R.string.mode_windows;
                        else modeResId = R.string.mode_windows_error;
                        break;

                    case 3:
                        modeResId = R.string.mode_ios;
                        break;

                    case 4:
                        modeResId = R.string.mode_linux;
                        break;

                    case 5:
                        // Mirrors case 1: touch mode applies if the gamepad is connected or a
                        // touchscreen source is present, and the error text otherwise.
                        if(g.isConnected() || (sources & InputDevice.SOURCE_TOUCHSCREEN)
                                            == InputDevice.SOURCE_TOUCHSCREEN)
                            modeResId = R.string.mode_touch;
                        else modeResId = R.string.mode_touch_error;
                        break;

                    case 6:
                        modeResId = R.string.mode_switch;
                        break;

                    case 7:
                        if((sources & InputDevice.SOURCE_CLASS_BUTTON)
                                                            == InputDevice.SOURCE_CLASS_BUTTON)
                            modeResId = R.string.mode_xbox;
                        else modeResId = R.string.mode_xbox_error;
                        break;

                    // Statuses outside 0 to 7 show mode_unknown.
                    default:
                        modeResId = R.string.mode_unknown;
                }
            }

            else {
                modeResId = R.string.text_error_no_gamepad;
            }

            // Builds the log text; source is printed in hexadecimal without a prefix, so a source
            // of 0x401 appears as "401".
            StringBuilder gamepadInfo = new StringBuilder("bind: ID: ")
                    .append(g.getDeviceId()).append(" / Source: ")
                    .append(Integer.toString(source, 16)).append(" -");

            StringBuilder buffer = new StringBuilder();

            if(Gamepad.hasSource(source, InputDevice.SOURCE_ANY)) buffer.append(" ANY");
            if(Gamepad.hasSource(source, InputDevice.SOURCE_BLUETOOTH_STYLUS))
                                                    buffer.append(" BluetoothStylus");
            if(Gamepad.hasSource(source, InputDevice.SOURCE_DPAD)) buffer.append(" DPAD");
            if(Gamepad.hasSource(source, InputDevice.SOURCE_GAMEPAD)) buffer.append(" GAMEPAD");
            if(Gamepad.hasSource(source, InputDevice.SOURCE_HDMI)) buffer.append(" HDMI");
            if(Gamepad.hasSource(source, InputDevice.SOURCE_JOYSTICK)) buffer.append(" JOYSTICK");
            if(Gamepad.hasSource(source, InputDevice.SOURCE_KEYBOARD)) buffer.append(" KEYBOARD");
            if(Gamepad.hasSource(source, InputDevice.SOURCE_MOUSE)) buffer.append(" MOUSE");
            if(Gamepad.hasSource(source, InputDevice.SOURCE_MOUSE_RELATIVE))
                                                    buffer.append(" MOUSE_RELATIVE");
            if(Gamepad.hasSource(source, InputDevice.SOURCE_ROTARY_ENCODER))
                                                    buffer.append(" ROTARY_ENCODER");
            if(Gamepad.hasSource(source, InputDevice.SOURCE_STYLUS)) buffer.append(" STYLUS");
            if(Gamepad.hasSource(source, InputDevice.SOURCE_TOUCHPAD)) buffer.append(" TOUCHPAD");
            if(Gamepad.hasSource(source, InputDevice.SOURCE_TOUCHSCREEN))
                                                    buffer.append(" TOUCHSCREEN");
            if(Gamepad.hasSource(source, InputDevice.SOURCE_TOUCH_NAVIGATION))
                                                    buffer.append(" TOUCH_NAVIGATION");
            if(Gamepad.hasSource(source, InputDevice.SOURCE_TRACKBALL))
                                                    buffer.append(" TRACKBALL");

            // The broad class names are added only when none of the specific source names above
            // matched, so they act as a fallback.
            if(buffer.toString().isEmpty()) {
                if(Gamepad.hasSource(source, InputDevice.SOURCE_CLASS_BUTTON))
                                                            buffer.append(" C-BUTTON");
                if(Gamepad.hasSource(source, InputDevice.SOURCE_CLASS_JOYSTICK))
                                                            buffer.append(" C-JOYSTICK");
                if(Gamepad.hasSource(source, InputDevice.SOURCE_CLASS_POINTER))
                                                            buffer.append(" C-POINTER");
                if(Gamepad.hasSource(source, InputDevice.SOURCE_CLASS_POSITION))
                                                            buffer.append(" C-POSITIION");
                if(Gamepad.hasSource(source, InputDevice.SOURCE_CLASS_TRACKBALL))
                                                            buffer.append(" C-TRACKBALL");
            }

            gamepadInfo.append(buffer.toString());

            // Recorded only through FirebaseCrashlytics.log, which keeps it with later crash
            // reports; none of this text is shown on the card.
            FirebaseCrashlytics.getInstance().log("INFO: " + g.deviceName + ": " + gamepadInfo);

            StringBuilder status = new StringBuilder();

            // For status 0, the line shows the bare mode or a problem: a connected gamepad without
            // USB permission asks for it, a connected but unavailable one reports the service
            // error, and both problems use the accent colour. Other statuses put the detected-mode
            // label before the mode.
            if(g.status == 0) {
                if(g.isConnected() && !g.hasUsbPermission()) {
                    textGamepadStatus.setTextColor(ContextCompat.getColor(
                            textGamepadStatus.getContext(), R.color.colorAccent));
                    status.append(getString(R.string.usb_permission_required));
                }

                else if(!g.isConnected() || g.available) {
                    status.append(getString(modeResId));
                }

                else {
                    textGamepadStatus.setTextColor(ContextCompat.getColor(
                            textGamepadStatus.getContext(), R.color.colorAccent));
                    status.append(getString(R.string.text_error_not_availabe_service));
                }
            }

            else {
                status.append(getString(R.string.text_detected_mode));
                status.append(getString(modeResId));
            }

            // Firmware versions above 1000 add a firmware line. Outdated firmware first replaces
            // the whole status text through setLength(0), so the line becomes the update message
            // followed by a new line with FW and the version.
            if(g.getFirmwareVersion() > 1000) {
                if(!g.isFirmwareCurrent()) {
                    status.setLength(0);
                    status.append(getString(R.string.text_need_fw_update));
                    textGamepadStatus.setTextColor(ContextCompat.getColor(
                            textGamepadStatus.getContext(), R.color.colorAccent));
                }

                else if(modeResId == R.string.mode_touch_error
                        || modeResId == R.string.mode_android_error) {
                    // Error modes keep the accent colour, which sets them apart from the secondary
                    // colour used for a healthy gamepad.
                    textGamepadStatus.setTextColor(ContextCompat.getColor(
                            textGamepadStatus.getContext(), R.color.colorAccent));
                }

                else {
                    textGamepadStatus.setTextColor(ContextCompat.getColor(
                            textGamepadStatus.getContext(), R.color.textColorSecondary));
                }

                status.append("\nFW: ");
                status.append(g.getFirmwareVersion());
            }

            // The brand part is appended in every case, after any firmware line.
            textGamepadStatus.setText(status.append(" / Brand: ").append(g.getModelName())
                                            .toString());

            // The icon comes from the gamepad itself, not from the computed mode.
            imageGamepad.setImageResource(g.getIconResource());
        }

        /**
         * Resolves through the item view's resources, so strings follow the current configuration
         * and locale.
         */
        @NonNull
        public final String getString(int stringId) {
            return itemView.getResources().getString(stringId);
        }
    }

    /**
     * Last holder created by onCreateViewHolder; with several rows on screen it names only one of
     * them.
     */
    public GamepadViewHolder vh;
}
