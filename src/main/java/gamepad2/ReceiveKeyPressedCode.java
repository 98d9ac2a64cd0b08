/*
 * Kotlin coroutine body that decodes a 16-bit level from a received packet and reports it to a
 * gamepad's touchListener as a battery level. invoke creates a fresh instance with the same
 * gamepad and bytes and runs it at once; the body never suspends. Nothing is decoded when no
 * listener is set at run time.
 */
package gamepad2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ReceiveKeyPressedCode extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * When a listener is set, the array needs at least 5 bytes, or reading index 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final byte[] $bytes;
    public final Gamepad this$1;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((ReceiveKeyPressedCode) (Object) create(coroutineScope, (Continuation<?>) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public ReceiveKeyPressedCode(Gamepad gamepad, byte[] bArr, Continuation<? super ReceiveKeyPressedCode> continuation) {
        super(2, (Continuation) continuation);
        this.this$1 = gamepad;
        this.$bytes = bArr;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new ReceiveKeyPressedCode(this.this$1, this.$bytes, (Continuation) continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The bytes are read only inside this check, so a short packet with no listener does not
        // fail.
        Gamepad.TouchListener touchListener = this.this$1.touchListener;
        if (touchListener != null) {
            byte[] bArr = this.$bytes;
            int b = bArr[3];
            // Java bytes widen to signed ints, so the +256 undoes the sign. For bytes 0x01 and
            // 0xF4, b2 is -12 and becomes 244, giving 256 + 244 = 500. The result ranges over 0 to
            // 65535.
            int b2 = bArr[4];
            // Bytes 3 and 4 form an unsigned big-endian 16-bit value
            touchListener.onBatteryLevel(((b < 0 ? b + 256 : b) << 8) + (b2 < 0 ? b2 + 256 : b2));
        }
        return Unit.INSTANCE;
    }
}
