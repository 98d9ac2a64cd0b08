/*
 * Task completion listener that calls PerformanceMonitor.record each time a task completes.
 */
package constants;

import tasks.Task;

public final class CallbackAdapter implements Task.OnCompleteListener {

  @Override
  public void onComplete() {
    PerformanceMonitor.record();
  }
}
