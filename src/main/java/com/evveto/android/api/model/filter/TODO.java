/*
 * Declares an empty public class with no fields or methods.
 */
package com.evveto.android.api.model.filter;

public class TODO {
}
