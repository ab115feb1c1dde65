package com.evveto.android;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evveto.android.api.ApiService;
import com.evveto.android.api.model.RegistrationError;
import com.evveto.android.api.model.pet.info.Pet;
import com.evveto.android.api.model.user.Ads;
import com.evveto.android.api.model.user.Data;
import com.evveto.android.api.model.user.User;
import com.evveto.android.event.ApiEvent;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.innapp.IabHelper;
import com.evveto.android.util.innapp.Inventory;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.io.IOException;
import java.net.CookieManager;
import java.util.Date;

import io.branch.referral.Branch;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/**
 * The application: one API client over one cookie-keeping OkHttp client, the event bus, the
 * cached own profile and the billing objects. The API base URL is the system property
 * "evveto.api.url".
 */
public class EvvetoApp extends Application {

    /**
     * Fire-and-forget callback: the reply is ignored. Errors still reach the global handler.
     */
    public static final Callback<Response> defaultResponse = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
        }

        @Override
        public void failure(RetrofitError error) {
        }
    };

    public static int openDialogCount = 0;

    private static EvvetoApp context;
    private static Bus bus;
    private static CookieManager cookieManager;
    private static OkHttpClient okHttpClient;
    private static ApiService apiService;
    private static Data dataUser = new Data();
    private static final Ads defaultAds = new Ads();
    private static long serverTimeOffset;
    private static IabHelper iabHelper;
    private static Inventory inventory;
    private static AppEventsLogger appEventsLogger;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        bus = new MainThreadBus();
        cookieManager = new CookieManager();
        okHttpClient = new OkHttpClient();
        okHttpClient.setCookieHandler(cookieManager);
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                com.squareup.okhttp.Response response = chain.proceed(chain.request());
                // The API names in this header a pop-up for the app to show: the poll or the rating.
                String event = response.header("X-Event");
                if ("questionnaire".equals(event)) {
                    bus.post(new ApiEvent.Success.Questionnaire());
                } else if ("rate_app".equals(event)) {
                    bus.post(new ApiEvent.Success.RateApp());
                }
                return response;
            }
        });
        apiService = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("evveto.api.url", "https://api.service.example"))
                .setClient(new OkClient(okHttpClient))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The session token goes with every call, as in the captcha URL.
                        request.addQueryParam("token", PreferenceManagerUtils.getToken(context));
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        if (cause.getResponse() != null) {
                            postError(cause);
                        }
                        return cause;
                    }
                })
                .build()
                .create(ApiService.class);
        rebuildAll();
        Branch.getAutoInstance(this);
    }

    /**
     * Turns the server's global error statuses into bus events; the call's own callback still
     * gets the failure.
     */
    private static void postError(RetrofitError cause) {
        int status = cause.getResponse().getStatus();
        if (status == 401) {
            bus.post(new ApiEvent.Error.UserUnverified(errorBody(cause)));
            String path = Uri.parse(cause.getUrl()).getPath();
            if (path == null || !path.startsWith("/auth")) {
                bus.post(new ApiEvent.Error.TokenExpire());
            }
        } else if (status == 403) {
            bus.post(new ApiEvent.Error.RemoveUser(errorBody(cause)));
        } else if (status == 411) {
            bus.post(new ApiEvent.Error.BanUser(errorBody(cause)));
        } else if (status == 412) {
            bus.post(new ApiEvent.Error.SmsVerify());
        } else if (status >= 418 && status <= 425) {
            bus.post(new ApiEvent.Error.PremiumMessage(status));
        }
    }

    /** The error body of a failed request, or null when it is not in RegistrationError's form. */
    public static RegistrationError errorBody(RetrofitError cause) {
        try {
            return (RegistrationError) cause.getBodyAs(RegistrationError.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static ApiService getApiService() {
        return apiService;
    }

    public static Bus getBus() {
        return bus;
    }

    public static Context getContext() {
        return context;
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static void clearCookie() {
        cookieManager.getCookieStore().removeAll();
    }

    /**
     * Re-reads the saved own profile; the getters below answer from it.
     */
    public static void rebuildAll() {
        Data data = PreferenceManagerUtils.getDataUser(context);
        dataUser = data != null ? data : new Data();
    }

    /**
     * The own user of the saved profile, or null before one is saved.
     */
    public static User getUser() {
        return dataUser.user;
    }

    public static User getUser_2() {
        return dataUser.user;
    }

    public static Data getDataUser() {
        return dataUser;
    }

    /**
     * The profile's ad settings, or the defaults when it has none.
     */
    public static Ads getAds() {
        return dataUser.ads != null ? dataUser.ads : defaultAds;
    }

    public static Pet getPet() {
        return dataUser.pet;
    }

    public static void setPet(Pet pet) {
        dataUser.pet = pet;
    }

    /**
     * Now, in server time: the device clock shifted by the offset that setCurrentDate found.
     */
    public static Date getCurrentDate() {
        return new Date(System.currentTimeMillis() + serverTimeOffset);
    }

    /**
     * Takes the server's current time (warmup ts).
     */
    public void setCurrentDate(Date date) {
        serverTimeOffset = date.getTime() - System.currentTimeMillis();
    }

    public static IabHelper getIabHelper() {
        return iabHelper;
    }

    public static void setIabHelper(IabHelper helper) {
        iabHelper = helper;
    }

    public static Inventory getInventory() {
        return inventory;
    }

    public static void setInventory(Inventory inv) {
        inventory = inv;
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return FirebaseAnalytics.getInstance(context);
    }

    public static AppEventsLogger getAppEventsLogger() {
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(context);
        }
        return appEventsLogger;
    }

    /**
     * Delivers every event on the main thread, whichever thread posts it.
     */
    private static class MainThreadBus extends Bus {
        private final Handler handler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
