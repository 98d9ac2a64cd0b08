/*
 * Narrows VarargFunction to result type V and adds no members.
 */
package app.function;

public interface ValueFunction<V> extends VarargFunction<V> {
}
