/*
 * Kotlin coroutine body that hands a received byte array to a gamepad's touchListener. invoke
 * builds a fresh instance through create with the same gamepad and bytes, then runs invokeSuspend,
 * which finishes without suspending.
 */
package gamepad2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ReceiveKeyPressedBytes extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The array is stored by reference in both the constructor and create, so writes by the sender
     * before this runs are seen.
     */
    public final byte[] $bytes;
    public final Gamepad this$1;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((ReceiveKeyPressedBytes) (Object) create(coroutineScope, (Continuation<?>) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public ReceiveKeyPressedBytes(Gamepad gamepad, byte[] bArr, Continuation<? super ReceiveKeyPressedBytes> continuation) {
        super(2, (Continuation) continuation);
        this.this$1 = gamepad;
        this.$bytes = bArr;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new ReceiveKeyPressedBytes(this.this$1, this.$bytes, (Continuation) continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        // A failed resume result is rethrown before the listener is reached.
        ResultKt.throwOnFailure(obj);
        // The listener is read when the body runs, not at construction; if it is null then, the
        // bytes are dropped.
        Gamepad.TouchListener touchListener = this.this$1.touchListener;
        if (touchListener != null) {
            touchListener.onData(this.$bytes);
        }
        return Unit.INSTANCE;
    }
}
