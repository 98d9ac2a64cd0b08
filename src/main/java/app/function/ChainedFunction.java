/*
 * Combines a T-to-V function provider with a vararg function returning V.
 */
package app.function;

public interface ChainedFunction<T, V> extends FunctionProvider<T, V>, ValueFunction<V> {
}
