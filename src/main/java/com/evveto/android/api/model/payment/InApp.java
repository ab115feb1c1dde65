/*
 * Element type of the in-app list; it declares no fields, so it carries no JSON data.
 */
package com.evveto.android.api.model.payment;

import java.io.Serializable;

public class InApp implements Serializable {
}
