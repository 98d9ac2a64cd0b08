/*
 * Holds a single int constant ZERO equal to 0.
 */
package constants;

public final class Constants {

  public static final int ZERO = 0;
}
