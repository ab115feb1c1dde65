/*
 * Groups event types for API outcomes: empty marker classes for success prompts and for SMS
 * verification, token expiry and premium rate, and error events that carry a registration error
 * body or an error code.
 */
package com.evveto.android.event;

import com.evveto.android.api.model.RegistrationError;

public class ApiEvent {

    public static class Success {
        public static class ShowInterstitial {
        }

        public static class RateApp {
        }

        public static class Questionnaire {
        }
    }

    public static class Error {

        public static class BanUser {
            /**
             * Each account error event fixes its own status code in a field, 411 here, 403 for
             * removal and 401 for unverified; the constructors set only the body.
             */
            public int code = 411;
            public RegistrationError body;

            public BanUser(RegistrationError body) {
                this.body = body;
            }
        }

        public static class RemoveUser {
            public int code = 403;
            public RegistrationError body;

            public RemoveUser(RegistrationError body) {
                this.body = body;
            }
        }

        public static class UserUnverified {
            public int code = 401;
            public RegistrationError body;

            public UserUnverified(RegistrationError body) {
                this.body = body;
            }
        }

        public static class SmsVerify {
        }

        public static class TokenExpire {
        }

        public static class PremiumMessage {
            public int error_code = 0;

            public PremiumMessage(int error_code) {
                this.error_code = error_code;
            }
        }

        public static class PremiumRate {
        }
    }
}
