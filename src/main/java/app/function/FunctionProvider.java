/*
 * A Kotlin function from T to V that also hands out its action through getAction.
 */
package app.function;

import kotlin.jvm.functions.Function1;

public interface FunctionProvider<T, V> extends ValueFunction<V>, Function1<T, V> {

    ProviderFunction<T, V> getAction();

    interface ProviderFunction<T, V> extends VarargFunction, kotlin.Function<V>, Function1<T, V> {
    }
}
