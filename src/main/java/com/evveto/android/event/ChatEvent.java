/*
 * Event types for chat: a changed message with its user id, a message to try sending, removal by
 * user id, a hello request and a sticker to send.
 */
package com.evveto.android.event;

import com.evveto.android.api.model.chat.Message;
import com.evveto.android.api.model.stickers.Item;

public class ChatEvent {

    public static class ChangeData {
        public Message message;
        public String user_id;

        public ChangeData(Message message, String user_id) {
            this.message = message;
            this.user_id = user_id;
        }
    }

    public static class TrySend {
        public Message message;

        public TrySend(Message message) {
            this.message = message;
        }
    }

    public static class RemoveData {
        public String user_id;

        public RemoveData(String user_id) {
            this.user_id = user_id;
        }
    }

    public static class SendHello {
    }

    public static class SendSticker {
        public Item sticker;

        /**
         * The no-argument form leaves sticker null, so a receiver can get this event with no item.
         */
        public SendSticker() {
        }

        public SendSticker(Item sticker) {
            this.sticker = sticker;
        }
    }
}
