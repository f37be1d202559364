/*
 * Asks an implementer to build the visible constructor interface.
 */
package ru.dalnedor.otf.legacy.listener;

public interface IWorkConstructor {
    public void buildVisibleConstructorInterface( );
}
