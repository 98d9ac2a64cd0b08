/*
 * Completion listener that joins two tasks for an AuthHandler. When the attached task succeeds,
 * the result of the task held since construction is set on the handler's completion. Otherwise,
 * the attached task is passed to handleFailure.
 */
package app.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import auth.AuthHandler;

public final class SignInResultListener implements OnCompleteListener {
    public final int kind;
    public final Object activity;
    public final Object result;

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            default -> { // 2
                AuthHandler handler = (AuthHandler) activity;
                Task resultTask = (Task) result;
                if (task.isSuccessful()) {
                    // resultTask is the task given at construction, not the one that just
                    // completed.
                    handler.completion.setResult(resultTask.getResult());
                } else {
                    handler.handleFailure(task);
                }
            }
        }
    }

    public SignInResultListener(AuthHandler authHandler, Task task) {
        this.kind = 2;
        this.activity = authHandler;
        this.result = task;
    }
}
