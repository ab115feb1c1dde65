package com.evveto.android.listeners;

/**
 * Single parameterless callback for a menu click.
 */
public interface IMenuClickListener {
    void onClickMenu();
}
