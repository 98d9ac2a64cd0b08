/*
 * Turns a cancellation callback into a completion call: when onCanceled fires, the stored
 * OnCompleteListener receives an already canceled Task, so code that only listens for completion
 * also learns about the cancellation.
 */
package app.mapping;

/**
 * Both kinds pass Tasks.forCanceled() to the listener, so kind has no effect on d().
 */
public final class ListenerNotifier implements com.google.android.gms.tasks.OnCanceledListener {
    public final int kind;
    public final com.google.android.gms.tasks.OnCompleteListener listener;

    @Override
    public final void onCanceled() {
        switch (this.kind) {
            case 0:
                com.google.android.gms.tasks.OnCompleteListener runnable = this.listener;
                // A null listener is not rejected by the constructor; this check throws only when
                // cancellation arrives.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "$listener");
                runnable.onComplete(com.google.android.gms.tasks.Tasks.forCanceled());
                break;
            default:
                com.google.android.gms.tasks.OnCompleteListener runnable3 = this.listener;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable3, "$listener");
                runnable3.onComplete(com.google.android.gms.tasks.Tasks.forCanceled());
                break;
        }
    }

    public ListenerNotifier(com.google.android.gms.tasks.OnCompleteListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

}
