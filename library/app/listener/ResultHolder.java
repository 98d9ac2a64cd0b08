/*
 * Declares a final subclass of ResultBase that adds no members.
 */
package app.listener;

public final class ResultHolder extends ResultBase {
}
