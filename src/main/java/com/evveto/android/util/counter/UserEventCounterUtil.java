/*
 * Keeps one lazily created instance that holds a list of Tracks. init registers a Track whose
 * steps all start unmarked. Each trackStep overload reduces its Activity or Fragment to its class
 * and passes the event to every registered Track.
 */
package com.evveto.android.util.counter;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.IntRange;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class UserEventCounterUtil {

    private static UserEventCounterUtil instance;

    private final ArrayList<Track> tracks = new ArrayList<>();

    public static UserEventCounterUtil getInstance() {
        if (instance == null) {
            instance = new UserEventCounterUtil();
        }

        return instance;
    }

    /**
     * Nothing here removes a Track, so every Track registered by an init call keeps receiving
     * events and firing its listener. An empty step list registers no Track.
     */
    public void init(@IntRange(from=1) int maxIncrementValue, List<Step> steps, TrackListener listener) {
        Track track = new Track();
        track.setMaxIncrementValue(maxIncrementValue);
        track.setListener(listener);

        for (Step step: steps) {
            track.setSteps(step, false);
        }

        if (!tracks.contains(track)) {
            if (!steps.isEmpty()) {
                tracks.add(track);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        tracks.clear();
        super.finalize();
    }

    // Track step

    public void trackStep(Fragment target, StepType stepType) {
        // -1 means no view id, and it matches only Steps that were added without one.
        trackStep(target.getClass(), -1, stepType);
    }

    public void trackStep(Activity target, StepType stepType) {
        trackStep(target.getClass(), -1, stepType);
    }

    public void trackStep(Fragment target, @IdRes int idRes, StepType stepType) {
        trackStep(target.getClass(), idRes, stepType);
    }

    public void trackStep(Activity target, @IdRes int idRes, StepType stepType) {
        trackStep(target.getClass(), idRes, stepType);
    }

    private void trackStep(Class target, @IdRes int idRes, StepType stepType) {
        for (Track track: tracks) {
            track.trackStep(target, idRes, stepType);
        }
    }
}
