package app.listeners;

import com.google.firebase.analytics.ktx.ParametersBuilder;

/**
 * Static helper only: builds analytics parameters and puts the two pairs in argument order,
 * first pair before the second. Callers read the result's getBundle().
 */
public final class BundleFactory {

    /**
     * create {@link ParametersBuilder} with two keys-values.
     *
     * @param kind  not read: the compiled code passed 9 to the builder's constructor, which
     *              ParametersBuilder does not take.
     * @param key1  first key.
     * @param val1  first value.
     * @param key2  second key.
     * @param val2  second value.
     * @return  the created bundle.
     */
    public static ParametersBuilder buildParams(final int kind,
                                          final String key1, final String val1,
                                          final String key2, final String val2)
    {
        var bundle = new ParametersBuilder();
        bundle.param(key1, val1);
        bundle.param(key2, val2);

        return bundle;
    }
}
