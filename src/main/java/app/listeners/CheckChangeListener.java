/*
 * Responds to check changes on two screens: indexes 0 to 2 belong to the policy screen's agreement
 * boxes, and the default branch stores the settings screen's subscribe switch. The public
 * constructors fix that pairing, the settings one always passing 3, and onCheckedChanged casts
 * target back to the activity type that the index implies.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.tellaren.shaksapp.AppSettingActivity;
import com.tellaren.shaksapp.PolicyActivity;

/**
 * On check change callback for the agreement check-boxes
 * of {@link PolicyActivity} and the subscribe switch
 * of {@link AppSettingActivity}.
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int index;

    /**
     * Held as Object so one field serves both activities; the index decides which cast is made.
     */
    public final Object target;

    /**
     * @param target    The target listener.
     */
    private CheckChangeListener(Object target, final int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.index) {
            case 0 :
            case 1 :
            case 2 : {
                final var target = (PolicyActivity) this.target;

                // Unchecking any one box clears agree-all; checking one only moves the panel to
                // state 3 and does not re-check agree-all.
                if (!isChecked) {
                    target.allCheck().setChecked(false);
                }
                if (isChecked) {
                    target.agreementPanel().setState(3);
                }
                break;
            }

            /* When the subscribe switch changes */
            default : {
                final var activity = (AppSettingActivity) this.target;

                // Only the subscribe key is written; the other preferences keep their values.
                SharedPreferences.Editor editor = activity.preferences.edit();
                editor.putBoolean("subscribe", isChecked);
                editor.apply();
                break;
            }
        }
    }

    public CheckChangeListener(PolicyActivity activity, final int index) {
        // The cast to Object selects the private constructor; without it this call would resolve
        // to this same constructor.
        this((Object) activity, index);
    }

    public CheckChangeListener(AppSettingActivity activity) {
        this(activity, 3);
    }
}
