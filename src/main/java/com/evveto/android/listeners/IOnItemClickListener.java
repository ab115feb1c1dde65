package com.evveto.android.listeners;

/**
 * Single callback reporting a clicked item by its list position.
 */
public interface IOnItemClickListener {

    void onItemClick(int position);
}
