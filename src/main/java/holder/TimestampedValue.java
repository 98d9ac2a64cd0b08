package holder;

/** Holds a value along with its timestamp. */
public class TimestampedValue<E> {

  public final long timestamp;

  public final E value;

  /**
   * Neither field is checked: value may be null and timestamp may be any long.
   */
  public TimestampedValue(long timestamp, E value) {
    this.timestamp = timestamp;
    this.value = value;
  }
}
