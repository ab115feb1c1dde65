// Stand-in for badoo's android-weak-handler (not served by any registry): a Handler wrapper whose
// queued messages reach the posted Runnables only through weak references. The Runnables are held
// strongly by this WeakHandler, so pending work cannot keep its owner (an Activity, a View) alive
// after the owner drops the WeakHandler.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeakHandler {

    private final Handler handler;
    private final List<Task> tasks = new ArrayList<>();

    public WeakHandler() {
        handler = new Handler();
    }

    public WeakHandler(Looper looper) {
        handler = new Handler(looper);
    }

    public final boolean post(Runnable runnable) {
        return handler.post(add(runnable));
    }

    public final boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(add(runnable), delayMillis);
    }

    public final void removeCallbacks(Runnable runnable) {
        synchronized (tasks) {
            for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
                Task task = it.next();
                if (task.runnable == runnable) {
                    it.remove();
                    handler.removeCallbacks(task.queued);
                }
            }
        }
    }

    /** A null token removes every pending callback and message. */
    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
        if (token == null) {
            synchronized (tasks) {
                tasks.clear();
            }
        }
    }

    private Runnable add(Runnable runnable) {
        Task task = new Task(tasks, runnable);
        synchronized (tasks) {
            tasks.add(task);
        }
        return task.queued;
    }

    private static final class Task {

        final List<Task> owner;
        final Runnable runnable;
        final Runnable queued;

        Task(List<Task> owner, Runnable runnable) {
            this.owner = owner;
            this.runnable = runnable;
            this.queued = new Queued(this);
        }

        void run() {
            synchronized (owner) {
                owner.remove(this);
            }
            runnable.run();
        }
    }

    /** What the Handler queues: it reaches its Task only weakly. */
    private static final class Queued implements Runnable {

        private final WeakReference<Task> task;

        Queued(Task task) {
            this.task = new WeakReference<>(task);
        }

        @Override
        public void run() {
            Task t = task.get();
            if (t != null) {
                t.run();
            }
        }
    }
}
