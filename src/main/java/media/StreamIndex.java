/*
 * Immutable int wrapper compared by value, with START for index 0.
 */
package media;

/**
 * <p>Instances are immutable.
 */
public final class StreamIndex {

  public static final StreamIndex START = new StreamIndex(0);

  public final int value;

  public StreamIndex(int value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || getClass() != other.getClass()) {
      return false;
    }

    StreamIndex streamIndex = (StreamIndex) other;
    return value == streamIndex.value;
  }

  @Override
  public int hashCode() {
    // The value is its own hash, so equal instances hash alike.
    return value;
  }
}
