/*
 * Singleton provider whose get passes each call to a CachedProvider built around a
 * ComponentFactory.
 */
package provider;

import checks.Assert;

public final class SharedProvider implements Provider<Component> {
    public static final SharedProvider INSTANCE = new SharedProvider();

    public final Provider<Component> delegate;

    public SharedProvider() {
        delegate = Assert.checkNotNull(new CachedProvider<>(new ComponentFactory()));
    }

    @Override
    public final Component get() {
        return delegate.get();
    }
}
