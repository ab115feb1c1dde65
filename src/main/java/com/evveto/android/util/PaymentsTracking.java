package com.evveto.android.util;

import com.evveto.android.EvvetoApp;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports the steps of a subscription purchase to the API (trackPayment): 1 dialog shown,
 * 3 plan chosen, 5 purchase recorded by the server, 6 server refused it, 7 billing failed.
 * Fire-and-forget.
 */
public class PaymentsTracking {
    private static PaymentsTracking instance;

    public static synchronized PaymentsTracking getInstance() {
        if (instance == null) {
            instance = new PaymentsTracking();
        }
        return instance;
    }

    public void trackStep(int step, String context) {
        EvvetoApp.getApiService().trackPayment(fields(step, context), EvvetoApp.defaultResponse);
    }

    /**
     * With the plan: its price in whole currency units, the ISO currency code and its length in
     * seconds.
     */
    public void trackStep(int step, String context, BigDecimal price, String currencyCode, long seconds) {
        Map<String, Object> fields = fields(step, context);
        if (price != null) {
            fields.put("price", price.toPlainString());
        }
        if (currencyCode != null) {
            fields.put("currency", currencyCode);
        }
        fields.put("period", seconds);
        EvvetoApp.getApiService().trackPayment(fields, EvvetoApp.defaultResponse);
    }

    private Map<String, Object> fields(int step, String context) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("step", step);
        if (context != null) {
            fields.put("context", context);
        }
        return fields;
    }
}
