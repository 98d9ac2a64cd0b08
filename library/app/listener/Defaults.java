/*
 * Holds one shared DefaultEntry built with 0 as a constant.
 */
package app.listener;

/**
 * Valores predeterminados.
 */
public final class Defaults {
    public static final DefaultEntry DEFAULT_VALUE = new DefaultEntry(0);
}
