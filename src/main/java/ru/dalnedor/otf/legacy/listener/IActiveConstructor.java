/*
 * Lets an implementer store and report an integer for the active constructor.
 */
package ru.dalnedor.otf.legacy.listener;

public interface IActiveConstructor {
    public void setActiveConstructor(int val);

    public int getActiveConstructor();
}
