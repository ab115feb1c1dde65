/*
 * Event types for the pet: cap and accessory toggles with an image URL, purchase and invite
 * markers, coin and experience values, quest completion and a redirect by quest type.
 */
package com.evveto.android.event;

public class PetEvent {

    public static class Cap {
        /**
         * The false default never survives construction, since the constructor always assigns it;
         * the same holds in Accessories.
         */
        public boolean on = false;
        public String url;

        public Cap(boolean on, String url) {
            this.on = on;
            this.url = url;
        }
    }

    public static class Accessories {
        public boolean on = false;
        public String url;

        public Accessories(boolean on, String url) {
            this.on = on;
            this.url = url;
        }
    }

    public static class Buy {
    }

    public static class Coins {
        public int value;

        public Coins(int value) {
            this.value = value;
        }
    }

    public static class Experience {
        /**
         * Experience is a double while coins are an int, so fractional experience can be passed.
         */
        public double value;

        public Experience(double value) {
            this.value = value;
        }
    }

    public static class Quest {
        public boolean isCompleted;

        public Quest(boolean isCompleted) {
            this.isCompleted = isCompleted;
        }
    }

    public static class Invite {
    }

    public static class QuestRedirect {
        public String questType;

        public QuestRedirect(String questType) {
            this.questType = questType;
        }
    }
}
