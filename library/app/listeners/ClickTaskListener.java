/*
 * Completion listener whose work is chosen at construction by a kind code: the StreamChannel
 * constructor sets 3 and the StorageTask constructor sets 4. For kind 3, the finished task's
 * result is a stream call. It is stored in a shared one-element array, started with a
 * StreamCallListener built around that same array, and asked for one message. For kind 4, a
 * continuation is applied to the storage task, and its value or exception goes into the
 * TaskCompletion's task.
 */
package app.listeners;

import androidx.appcompat.widget.f1_2;

import com.google.firebase.storage.StorageTask;

import grpc.StreamCall;
import remote.AbstractStream;
import remote.StreamCallListener;
import remote.StreamChannel;
import remote.StreamObserver;
import tasks.Continuation;
import tasks.ResultListener;
import tasks.RuntimeExecutionException;
import tasks.Task;
import tasks.TaskCompletion;

/**
 * Completion listener for several tasks: nickname checks, liked mappings,
 * stream calls and storage continuations.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class ClickTaskListener implements ResultListener {

    // Branch selector read by onComplete. The public constructors set only 3 or 4, and any other
    // value takes the storage branch because default shares case 4.
    public final int kind;

    public final Object target;

    public final Object nickname;

    public final Object userId;

    private ClickTaskListener(
            final int kind,
            final Object target,
            final Object nickname,
            final Object userId) {
        this.kind = kind;
        this.target = target;
        this.nickname = nickname;
        this.userId = userId;
    }

    @Override
    public void onComplete(Task it) {
        final var kind = this.kind;

        final var target = this.target;

        final var nickname = this.nickname;
        final var userId = this.userId;

        switch (kind) {
            case 3 : {
                final var target$ = (StreamChannel) target;
                // The same array object is handed to the StreamCallListener below, so the call
                // written to slot 0 is reachable through that listener's reference as well.
                final var rawStream = (StreamCall[]) nickname;
                final var observer = (StreamObserver) userId;

                // Start the call, notify the observer on its queue, then request one message.
                rawStream[0] = (StreamCall) it.getResult();
                rawStream[0].start(new StreamCallListener(target$, observer, rawStream), target$.headers());
                final var streamObserver = (AbstractStream.Observer) observer;
                streamObserver.queue.execute(new f1_2(streamObserver));
                rawStream[0].request(1);
                break;
            }

            /* Runs a continuation on a storage task and completes the source with its outcome. */
            default:
            case 4 : {
                final var target$ = (StorageTask) target;
                final var pending = (Continuation) nickname;
                final var src = (TaskCompletion) userId;

                Object result;
                try {
                    result = pending.then(target$);
                } catch (RuntimeExecutionException e) {
                    Exception error = e;
                    // Unwraps the wrapper so the source task fails with the underlying exception.
                    // A null cause, or one that is not an Exception, leaves the wrapper itself as
                    // the error.
                    if (e.getCause() instanceof Exception) {
                        error = (Exception) e.getCause();
                    }
                    src.task.setException(error);
                    break;
                } catch (Exception e) {
                    src.task.setException(e);
                    break;
                }
                // The source task may already be complete by this point. The check keeps a second
                // result from being set on it.
                if (!src.task.isComplete()) {
                    src.task.setResult(result);
                }
                break;
            }
        }
    }

    public ClickTaskListener(StreamChannel activity, StreamCall[] streamReceiver, StreamObserver callback) {
        this(3, activity, streamReceiver, callback);
    }

    public ClickTaskListener(StorageTask storage, Continuation task, TaskCompletion src) {
        this(4, storage, task, src);
    }
}
