/*
 * A two-parameter suspend lambda whose body never suspends. It looks up the default gamepad once,
 * calls its setVibration, and does nothing when no default gamepad exists.
 */
package gamepad.ui;

import kotlin.ResultKt;

import kotlin.jvm.functions.Function2;

import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;

// Passes the trigger bits (64 and 128) of the touch key state to the default gamepad as 0 or 255
public final class TouchKeyEventsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int flags;

    @Override
    public Object invoke(Object coroutineScope, Object continuation) {
        // invoke ignores the scope argument. It builds a fresh instance with the same flags, runs
        // the body at once and returns Unit.
        TouchKeyEventsCoroutine coroutine = new TouchKeyEventsCoroutine(this.flags, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public TouchKeyEventsCoroutine(int flags, Continuation<? super TouchKeyEventsCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.flags = flags;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        // Only flags is carried into the new instance, and the value argument is unused.
        return (Continuation<Unit>) (Continuation) new TouchKeyEventsCoroutine(this.flags, (Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
        if (gamepad != null) {
            // With flags 64 the call is setVibration(255, 0), and with 192 it is setVibration(255,
            // 255).
            gamepad.setVibration((this.flags & 64) == 64 ? 255 : 0, (this.flags & 128) == 128 ? 255 : 0);
        }
        return Unit.INSTANCE;
    }
}
