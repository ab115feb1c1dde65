package com.evveto.android.listeners;

/**
 * List item callbacks by position; deletion also passes the item as Object.
 */
public interface IMessageOnItemListener {

    void onItemClick(int position);

    void inItemDelete(Object chat, int position);
}
