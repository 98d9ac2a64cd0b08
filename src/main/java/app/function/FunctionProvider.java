package app.function;

import ki.l_2;

public interface FunctionProvider<T, V> extends ValueFunction<V>, l_2<T, V> {

    /**
     * Returns the action, which can itself be invoked with vararg arguments.
     */
    ProviderFunction<T, V> getAction();

    interface ProviderFunction<T, V> extends VarargFunction, zh.b_2, l_2<T, V> {
    }
}
