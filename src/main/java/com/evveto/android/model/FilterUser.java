package com.evveto.android.model;

import java.io.Serializable;

/**
 * Serializable user filter: a gender code defaulting to -1, age bounds, and country and city ids
 * with their names.
 */
public class FilterUser implements Serializable{

    public int gender = -1;
    public int from;
    public int to;
    public String countryId;
    public String country;
    public String cityId;
    public String city;
}
