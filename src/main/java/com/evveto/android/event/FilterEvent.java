/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.evveto.android.event;

public class FilterEvent {
}
