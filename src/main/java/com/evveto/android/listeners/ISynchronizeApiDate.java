package com.evveto.android.listeners;

import java.util.Date;

/**
 * Single callback that hands a Date value to the implementer.
 */
public interface ISynchronizeApiDate {
    void apiDate(Date date);
}
