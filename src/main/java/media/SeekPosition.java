/*
 * Immutable pair of non-negative long values, timeUs and anchorUs, compared by value. DEFAULT and
 * ZERO are the same instance.
 */
package media;

import androidx.core.util.Preconditions;

/** Represents a position in the media to seek to. */
public final class SeekPosition {

  /** The same instance as {@link #ZERO}. */
  public static final SeekPosition DEFAULT;

  /** Equivalent to {@code new SeekPosition(0, 0)}. */
  public static final SeekPosition ZERO;

  static {
    SeekPosition DEFAULT_MAX = new SeekPosition(Long.MAX_VALUE, Long.MAX_VALUE);
    SeekPosition DEFAULT_AHEAD = new SeekPosition(Long.MAX_VALUE, 0L);
    SeekPosition DEFAULT_BEHIND = new SeekPosition(0L, Long.MAX_VALUE);
    ZERO = new SeekPosition(0, 0);
    DEFAULT = ZERO;
  }

  public final long timeUs;

  public final long anchorUs;

  /** Both values must be non-negative. */
  public SeekPosition(long timeUs, long anchorUs) {
    // A negative value for either argument fails the argument check.
    Preconditions.checkArgument(timeUs >= 0);
    Preconditions.checkArgument(anchorUs >= 0);
    this.timeUs = timeUs;
    this.anchorUs = anchorUs;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || getClass() != other.getClass()) {
      return false;
    }

    SeekPosition position = (SeekPosition) other;
    return timeUs == position.timeUs && anchorUs == position.anchorUs;
  }

  @Override
  public int hashCode() {
    // Each long is cut to its low 32 bits, so positions differing only in higher bits hash alike;
    // (1, 2) gives 31 * 1 + 2 = 33.
    int result = (int) timeUs;
    result = 31 * result + (int) anchorUs;
    return result;
  }
}
