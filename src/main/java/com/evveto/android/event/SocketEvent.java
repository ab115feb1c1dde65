/*
 * Wrappers that carry socket data to subscribers: a parsed incoming message, typing and read
 * notices keyed by sender id, a raw JSON object to send, and visitor and like events.
 */
package com.evveto.android.event;

import com.evveto.android.api.model.chat.MessageSocket;
import com.evveto.android.api.model.likeMe.LikedMeSocket;
import com.evveto.android.api.model.visitots.VisitorSocket;

import org.json.JSONObject;

public class SocketEvent {

    public static class Message {
        public MessageSocket message;

        public Message(MessageSocket message) {
            this.message = message;
        }
    }

    public static class Typing {
        /**
         * Only the sender id is kept, with no timestamp or receiver.
         */
        public String senderId;

        public Typing(String senderId) {
            this.senderId = senderId;
        }
    }

    public static class WasRead {
        public String senderId;

        public WasRead(String senderId) {
            this.senderId = senderId;
        }
    }

    public static class SendMessage {
        /**
         * Unlike the other types, this holds an untyped JSONObject, so its shape is not checked by
         * these classes.
         */
        public JSONObject data;

        public SendMessage(JSONObject data) {
            this.data = data;
        }
    }

    public static class VisitEvent {
        public VisitorSocket visitor;

        public VisitEvent(VisitorSocket visitor) {
            this.visitor = visitor;
        }
    }

    public static class LikedMeEvent {
        public LikedMeSocket likedMe;

        public LikedMeEvent(LikedMeSocket likedMe) {
            this.likedMe = likedMe;
        }
    }
}
