package app.listeners;

import bundle.ExtraBundle;

/**
 * Static helper only: builds a bundle of the given kind and puts the two pairs in argument order,
 * first pair before the second.
 */
public final class BundleFactory {

    /**
     * create {@link ExtraBundle} with two keys-values.
     *
     * @param kind  value handed to the bundle's constructor.
     * @param key1  first key.
     * @param val1  first value.
     * @param key2  second key.
     * @param val2  second value.
     * @return  the created bundle.
     */
    public static ExtraBundle buildParams(final int kind,
                                          final String key1, final String val1,
                                          final String key2, final String val2)
    {
        var bundle = new ExtraBundle(kind);
        bundle.put(key1, val1);
        bundle.put(key2, val2);

        return bundle;
    }
}
