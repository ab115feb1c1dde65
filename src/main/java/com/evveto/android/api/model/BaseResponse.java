/*
 * Response base: hasMore and isEmpty default to false, and each subclass supplies validate.
 */
package com.evveto.android.api.model;

public abstract class BaseResponse {

    public boolean hasMore() {
        return false;
    }

    public boolean isEmpty(){
        return false;
    }
    public abstract boolean validate();

}
