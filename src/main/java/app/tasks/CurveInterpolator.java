/*
 * Adapts an Easing curve to Android's Interpolator: each animation input fraction goes through the
 * curve, and the double result is narrowed to float.
 */
package app.tasks;

import android.view.animation.Interpolator;

import androidx.constraintlayout.motion.utils.Easing;
import gamepad2.GamepadBrands;

public class CurveInterpolator implements Interpolator {

    public final Easing curve;

    public CurveInterpolator(GamepadBrands gamepadBrands, Easing easing) {
        this.curve = easing;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) this.curve.get(input);
    }
}
