package com.evveto.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evveto.android.EvvetoApp;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

/**
 * Long-poll client of the node: on a background thread it holds GET {url}/subscribe{channel} open
 * until the node answers or the read times out, hands each non-empty reply body to the
 * OnMessageListener on the main thread, and asks again. Before each new request the
 * OnReconnectListener may update the channel or stop the polling. After an error it waits
 * RETRY_DELAY_MS, and it stops when the device has no network (the caller connects again when
 * the network is back).
 */
public class LongPolling {
    private static final String TAG = "LongPolling";
    private static final int READ_TIMEOUT_S = 60;
    private static final long RETRY_DELAY_MS = 5000;

    private final Context context;
    private final String url;
    private final OnMessageListener onMessageListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String channel;
    private volatile OnReconnectListener onReconnectListener;
    private volatile Call call;
    /** The polling thread; null while not listening. */
    private volatile Thread thread;
    /** Counts disconnect() calls, so replies that arrive after one are dropped. */
    private volatile int session;

    public LongPolling(Context context, String url, String channel, OnMessageListener onMessageListener) {
        this.context = context;
        this.url = url;
        this.channel = channel;
        this.onMessageListener = onMessageListener;
    }

    public synchronized void connect() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        }, TAG);
        thread.start();
    }

    public synchronized void disconnect() {
        session++;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public boolean isListening() {
        return thread != null;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOnReconnectListener(OnReconnectListener onReconnectListener) {
        this.onReconnectListener = onReconnectListener;
    }

    private void poll() {
        OkHttpClient client = EvvetoApp.getOkHttpClient().clone();
        client.setReadTimeout(READ_TIMEOUT_S, TimeUnit.SECONDS);
        Thread self = Thread.currentThread();
        int mySession = session;
        boolean first = true;
        while (thread == self) {
            OnReconnectListener reconnectListener = onReconnectListener;
            if (!first && reconnectListener != null && !reconnectListener.onReconnect()) {
                break;
            }
            first = false;
            Call current = client.newCall(new Request.Builder().url(url + "/subscribe" + channel).get().build());
            call = current;
            if (thread != self) {
                break;
            }
            try {
                Response response = current.execute();
                String body = response.body().string();
                if (response.isSuccessful()) {
                    deliver(mySession, body);
                    continue;
                }
                Log.w(TAG, "Node answered " + response.code());
            } catch (IOException e) {
                // A read time-out only means nothing happened: ask again at once.
                if (e instanceof SocketTimeoutException) {
                    continue;
                }
                Log.w(TAG, "Node request failed: " + e);
            } catch (RuntimeException e) {
                Log.w(TAG, "Node request failed: " + e);
            }
            if (!isNetworkConnected()) {
                break;
            }
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (this) {
            if (thread == self) {
                thread = null;
            }
        }
    }

    private void deliver(final int fromSession, final String body) {
        if (body == null || body.trim().isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session == fromSession) {
                    onMessageListener.onMessage(body);
                }
            }
        });
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static class OnMessageListener {
        public void onMessage(String s) {
        }
    }

    public interface OnReconnectListener {
        boolean onReconnect();
    }
}
