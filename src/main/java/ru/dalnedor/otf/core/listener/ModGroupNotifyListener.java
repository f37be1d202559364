/*
 * Callback that carries the int id of a group to notify.
 */
package ru.dalnedor.otf.core.listener;

public interface ModGroupNotifyListener {

    void notifyGroup(int groupId);
}
