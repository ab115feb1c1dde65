/*
 * Describes one expected user event (a screen class, an optional view id and an event kind) and
 * provides a fluent Builder that assembles a list of them for a Track. Each Step gets a random
 * ten-character hash when it is built. Because of that hash, equals and hashCode treat two Steps
 * built from the same arguments as different keys. isEqual ignores the hash, and it is what
 * matches a Step against an incoming event.
 */
package com.evveto.android.util.counter;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Step {

    private Class target;
    private StepType stepType;
    private int idRes;
    private String hash;

    protected Step(Class target, @IdRes int idRes, StepType stepType) {
        this.target = target;
        this.stepType = stepType;
        this.idRes = idRes;

        // Since the hash is part of equals and hashCode, adding the same target, id and type twice
        // to a Builder gives two separate map keys in Track, and each key needs its own matching
        // event.
        hash = getRandomId();
    }

    private String getRandomId() {
        char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        final int max = 10;
        for (int i = 0; i < max; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }

        return sb.toString();
    }

    public Class getTarget() {
        return target;
    }

    public StepType getStepType() {
        return stepType;
    }

    public int getIdRes() {
        return idRes;
    }

    /**
     * Compares target class identity, view id and type only, and a null argument gives false. An
     * event tracked without a view id arrives with -1, the same id the add methods without an id
     * store.
     */
    public boolean isEqual(Step step) {
        if (step != null) {
            return (getTarget() == step.getTarget() &&
                    getIdRes() == step.getIdRes() &&
                    getStepType() == step.getStepType());
        }

        return false;
    }

    @Override
    public String toString() {
        return "Step{" +
                "target=" + target +
                ", stepType=" + stepType +
                ", idRes=" + idRes +
                ", hash='" + hash + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Step step = (Step) o;

        return idRes == step.idRes
                && target.equals(step.target)
                && stepType == step.stepType
                && hash.equals(step.hash);
    }

    @Override
    public int hashCode() {
        int result = target.hashCode();
        result = 31 * result + stepType.hashCode();
        result = 31 * result + idRes;
        result = 31 * result + hash.hashCode();
        return result;
    }

    /**
     * Each add stores the class of the given Activity or Fragment, not the instance, so any later
     * instance of that class matches. The overloads without an id use -1.
     */
    public static class Builder {
        private List<Step> steps = new ArrayList<>();

        public Builder() {
            steps.clear();
        }

        public Builder add(Class target, StepType stepType) {
            steps.add(new Step(target, -1, stepType));
            return this;
        }

        public Builder add(Fragment target, StepType stepType) {
            steps.add(new Step(target.getClass(), -1, stepType));
            return this;
        }

        public Builder add(Activity target, StepType stepType) {
            steps.add(new Step(target.getClass(), -1, stepType));
            return this;
        }

        public Builder add(Class target, @IdRes int idRes, StepType stepType) {
            steps.add(new Step(target, idRes, stepType));
            return this;
        }

        public Builder add(Fragment target, @IdRes int idRes, StepType stepType) {
            steps.add(new Step(target.getClass(), idRes, stepType));
            return this;
        }

        public Builder add(Activity target, @IdRes int idRes, StepType stepType) {
            steps.add(new Step(target.getClass(), idRes, stepType));
            return this;
        }

        /**
         * Returns the builder's own list, not a copy, so later add calls also change a list that
         * was already returned.
         */
        public List<Step> build() {
            return steps;
        }
    }
}
