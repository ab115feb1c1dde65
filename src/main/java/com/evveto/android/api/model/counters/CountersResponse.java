/*
 * Wraps a Counters object; validate passes whenever data is not null.
 */
package com.evveto.android.api.model.counters;

import com.evveto.android.api.model.BaseResponse;

public class CountersResponse extends BaseResponse {
    public Counters data;

    @Override
    public boolean validate() {
        return data != null;
    }
}
