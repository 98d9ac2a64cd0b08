/*
 * Computes previous and next window indices from the inherited timeline, window index, repeat mode
 * and shuffle accessors, returning -1 when there is none. In both directions repeat mode 1 acts as
 * mode 0.
 */
package media;

public abstract class WindowNavigator implements ClickListener {

  public final MonitorSetupRunnable.Window window;

  public WindowNavigator() {
    window = new MonitorSetupRunnable.Window();
  }

  public final int getPreviousWindowIndex() {
    MonitorSetupRunnable timeline = getCurrentTimeline();
    int previousWindowIndex;
    // An empty timeline has no previous window.
    if (!timeline.isEmpty()) {
      int currentWindowIndex = getCurrentWindowIndex();
      int repeatMode = getRepeatMode();
      // Repeat mode 1 is treated like mode 0 when stepping to another window.
      if (repeatMode == 1) {
        repeatMode = 0;
      }
      boolean shuffleModeEnabled = getShuffleModeEnabled();
      if (shuffleModeEnabled) {
        // The previous window is the one the timeline steps forward from to reach this one.
        previousWindowIndex = -1;
        // Scans from the first to the last window for one whose shuffled next is the current
        // window; -1 stays if none matches.
        for (int i = timeline.getFirstWindowIndex(); i <= timeline.getLastWindowIndex(); i++) {
          if (timeline.getNextWindowIndex(i, repeatMode, true) == currentWindowIndex) {
            previousWindowIndex = i;
            break;
          }
        }
      } else if (repeatMode != 0) {
        if (repeatMode == 1) {
          previousWindowIndex = currentWindowIndex;
        } else if (repeatMode != 2) {
          // Any mode other than 0 or 2 reaching here throws.
          throw new IllegalStateException();
        } else if (currentWindowIndex == timeline.getFirstWindowIndex()) {
          // Mode 2 wraps around, e.g. windows 0 to 4 with current 0 give 4, and current 3 gives 2.
          previousWindowIndex = timeline.getLastWindowIndex();
        } else {
          previousWindowIndex = currentWindowIndex - 1;
        }
      } else {
        // Mode 0 does not wrap: the first window gives -1, and otherwise the previous index is one
        // less.
        if (currentWindowIndex == timeline.getFirstWindowIndex()) {
          previousWindowIndex = -1;
        } else {
          previousWindowIndex = currentWindowIndex - 1;
        }
      }
    } else {
      previousWindowIndex = -1;
    }
    return previousWindowIndex;
  }

  public final int getNextWindowIndex() {
    MonitorSetupRunnable timeline = getCurrentTimeline();
    int nextWindowIndex;
    if (timeline.isEmpty()) {
      nextWindowIndex = -1;
    } else {
      int currentWindowIndex = getCurrentWindowIndex();
      int repeatMode = getRepeatMode();
      // Repeat mode 1 is treated like mode 0 when stepping to another window.
      if (repeatMode == 1) {
        repeatMode = 0;
      }
      boolean shuffleModeEnabled = getShuffleModeEnabled();
      // Forward stepping, shuffle included, is left to the timeline with the adjusted mode.
      nextWindowIndex =
          timeline.getNextWindowIndex(currentWindowIndex, repeatMode, shuffleModeEnabled);
    }
    return nextWindowIndex;
  }

  public final void seekToPosition(long positionMs) {
    // Seeks within the current window.
    seekTo(getCurrentWindowIndex(), positionMs);
  }
}
