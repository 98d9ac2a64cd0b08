/*
 * Completion listener that chains a continuation returning a Task onto a storage task. When the
 * listener fires, the continuation is applied to the stored uploader. A thrown exception goes to
 * completionSource.a.y, unwrapped from RuntimeExecutionException when its cause is an Exception.
 * Otherwise, the returned task's success and failure are relayed to the completion source, and its
 * cancellation to the cancellation source.
 */
package app.mapping;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.storage.StorageTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import relay.CancelRelay;
import relay.ExceptionRelay;
import relay.ResultRelay;

final public class MappingUploadHandler implements OnCompleteListener {
	public final Object payload, target, resultMap, completion;
	/**
	 * The only constructor sets 1, the single case onComplete handles; any other value does
	 * nothing.
	 */
	public final int branch;

	public MappingUploadHandler(StorageTask uploader, Continuation continuation, TaskCompletionSource completionSource, CancellationTokenSource schedule) {
		this.branch = 1;
		payload = uploader;
		target = continuation;
		resultMap = completionSource;
		completion = schedule;
	}

	@Override
	final public void onComplete(Task it) {
		switch (branch) {
			case 1:
				StorageTask uploader = (StorageTask) payload;
				Continuation continuation = (Continuation) this.target;
				TaskCompletionSource completionSource =
						(TaskCompletionSource) resultMap;
				CancellationTokenSource schedule =
						(CancellationTokenSource) completion;

				HashMap<Integer, HashSet<Integer>> extras = StorageTask.j;

				Objects.requireNonNull(uploader);
				Task childUploadTask;

				try {
					childUploadTask = (Task) continuation.then(uploader);
				} catch (RuntimeExecutionException failureException) {
					Exception rte = failureException;
					Throwable cause = rte.getCause();

					if(cause instanceof Exception) {
						rte = ((Exception) cause);
					}

					completionSource.a.y(rte);
					return;
				} catch(java.lang.Exception e) {
					completionSource.a.y(e);
					return;
				}

				// When completionSource.a.u() returns true, no relays are attached, so the
				// returned child task's outcome is not passed on.
				if (completionSource.a.u()) {
				} else {
					if (childUploadTask != null) {
						childUploadTask.addOnSuccessListener(
								new ResultRelay(completionSource, 1));
						childUploadTask.addOnFailureListener(new ExceptionRelay(completionSource, 1));

						Objects.requireNonNull(schedule);
						childUploadTask.addOnCanceledListener(new CancelRelay(schedule, 1));
					} else {
						// A continuation that returns null ends the source with a
						// NullPointerException instead of leaving it unfinished.
						completionSource.a.y(new NullPointerException("Continuation returned null"));
					}
				}
				break;
		}
	}
}
