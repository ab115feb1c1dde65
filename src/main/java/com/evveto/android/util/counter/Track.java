/*
 * Counts how often a set of steps has been completed. Each tracked event marks at most one
 * unmarked matching step. Once every step is marked, the marks are cleared and a round counter
 * advances, calling onNext for each round and onFinish when the count reaches the maximum. Steps
 * can be completed in any order.
 */
package com.evveto.android.util.counter;

import android.support.annotation.IdRes;

import java.util.HashMap;
import java.util.Map;

public class Track {

    private static final int DEFAULT_INCREMENT_VALUE = 0;

    private TrackListener listener;
    private int maxIncrementValue;
    private int increment = DEFAULT_INCREMENT_VALUE;

    private Map<Step, Boolean> stepsMap = new HashMap<>();

    public void setSteps(Step step, boolean isMarked) {
        stepsMap.put(step, isMarked);
    }

    public void setListener(TrackListener listener) {
        this.listener = listener;
    }

    public void setMaxIncrementValue(int maxIncrementValue) {
        this.maxIncrementValue = maxIncrementValue;
    }

    public void trackStep(Class target, @IdRes int idRes, StepType stepType) {

        // checks and marks the steps as completed
        for (Step step: stepsMap.keySet()) {
            if (!stepsMap.get(step)) {
                Step incomingStep = new Step(target, idRes, stepType);
                // Putting a value under an existing key is not a structural change, so the keySet
                // iteration is not disturbed. The break keeps one event from marking several
                // duplicate steps.
                if (step.isEqual(incomingStep)) {
                    stepsMap.put(step, true);
                    break;
                }
            }
        }

        // check is steps values is finished?
        if (checkStepMapValues()) {
            // need reset steps marks
            resetStepMapValues();

            // calculates step
            checkIncrementer();
        }
    }

    /**
     * An empty map holds no false value, so with no steps every tracked event would complete a
     * round.
     */
    private boolean checkStepMapValues() {
        return !stepsMap.containsValue(false);
    }

    private void checkIncrementer() {
        increment ++;
        // With a maximum of 3, rounds one and two call onNext, and round three calls onFinish and
        // restarts the count at zero.
        if (maxIncrementValue == increment) {
            if (listener != null) {
                listener.onFinish();
            }

            // need reset increment value here
            increment = DEFAULT_INCREMENT_VALUE;
        } else {
            if (listener != null) {
                listener.onNext();
            }
        }
    }

    private void resetStepMapValues() {
        for (Step step: stepsMap.keySet()) {
            stepsMap.put(step, false);
        }
    }
}
