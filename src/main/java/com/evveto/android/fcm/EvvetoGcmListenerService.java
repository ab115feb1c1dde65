/*
 * Turns incoming Firebase data messages into app actions: the JSON string under the "message" key
 * is parsed, and type 12 starts PhotoCraftService while every other type goes to showNotification.
 * showNotification reads the payload and reports the push to the API at up to three stages
 * ("delivery", then "snooze" or "show"). It picks an intent action by type and builds a
 * notification with content and delete intents, an avatar loaded synchronously through Glide and,
 * for chat, a Wear reply action. It then posts under one of two fixed ids, gated by the user's
 * settings. getIntent decides whether tapping opens MainActivity or SplashActivity.
 */
package com.evveto.android.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.service.PhotoCraftService;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.activities.SplashActivity;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class EvvetoGcmListenerService extends FirebaseMessagingService {

    /**
     * Values of the payload's integer "type" field; a type not matched by any branch below gets
     * the generic OPEN action and is shown without a settings check.
     */
    private static final int TYPE_PLAIN = 1;
    private static final int TYPE_VISITORS = 101;
    private static final int TYPE_FAVS     = 102;
    private static final int TYPE_MUTUAL   = 104;
    private static final int TYPE_UPLOAD_PHOTO = 11;
    private static final int TYPE_INVISIBLE = 10;
    private static final int TYPE_INVISIBLE_CRAFT_PHOTO = 12;
    private static final int TYPE_INTERSTITIAL = 901;
    private static final int TYPE_VERIFICATION = 902;
    private static final int TYPE_FEED_PET = 904;
    private static final int TYPE_NEW_QUEST_PET = 905;
    private static final int TYPE_DEFAULT = 666;

    /**
     * Posting under a fixed id replaces whatever is already shown under it, so at most one chat
     * notification and one non-chat notification are visible at a time; WearReplyGcmReceiver
     * cancels NOTIFICATION_ID_PLAIN after a reply.
     */
    public static final int NOTIFICATION_ID_PLAIN = 52479;
    public static final int NOTIFICATION_ID_OTHER = 52480;
    /**
     * The Wear dismissal id of chat notifications, which are posted without a tag.
     */
    public static final String WEAR_NOTIFICATION_ID = "evveto_wear_97425";
    /**
     * Key of the RemoteInput on the Wear reply action; WearReplyGcmReceiver reads the typed text
     * back under the same key.
     */
    public static final String KEY_QUICK_REPLY_TEXT = "quick_reply";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Map<String, String> extras = message.getData();
        String from = message.getFrom();
        String jsonString = extras.get("message");

        Log.d("GCM", "RemoteMessage: " + message);
        Log.d("GCM", "From: " + from);
        Log.d("GCM", "Message: " + jsonString);

        // A malformed payload or a missing "type" throws JSONException, which is only logged, so
        // the message is dropped without notification or tracking.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Type 12 never produces a visible notification; its fields are handed straight to
            // PhotoCraftService.
            if(jsonObject.getInt("type") == TYPE_INVISIBLE_CRAFT_PHOTO){
                serviceNotification(jsonObject);
            } else {
                showNotification(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showNotification(JSONObject jsonObject) {
        // get data
        int type = TYPE_PLAIN;
        String partnerId = "";
        String userName = "";
        String image = "";
        String title = "";
        String message = "";
        String deliverId = "";
        String loginPartnerId = "";
        boolean isOnline = false;
        // Any missing required key ("text", "image", "type", "deliver_id", "login_partner_id", and
        // for chat also "user_id", "user_name", "user_online") returns early, before any tracking.
        // Only "title" is optional and falls back to the app name.
        try {
            title = jsonObject.optString("title", getString(R.string.app_name));
            message = jsonObject.getString("text");
            image = jsonObject.getString("image");
            type = jsonObject.getInt("type");
            deliverId = jsonObject.getString("deliver_id");
            loginPartnerId = jsonObject.getString("login_partner_id");
            if(type == TYPE_PLAIN){
                partnerId = jsonObject.getString("user_id");
                userName = jsonObject.getString("user_name");
                isOnline = jsonObject.getBoolean("user_online");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The same bundle goes into both the content intent and the delete intent, so the tapped
        // activity and DeleteGcmReceiver see identical extras.
        Bundle bundle = new Bundle();
        // Type 10 returns at this point, before trackPush, so invisible-mode pushes are neither
        // reported nor shown.
        if(type == TYPE_PLAIN){
            bundle.putString("user_id", partnerId);
            bundle.putString("name", userName);
            bundle.putBoolean("online", isOnline);
        } else if(type == 10){
            //invisible mode
            return;
        }
        bundle.putInt("type", type);
        bundle.putString("deliver_id", deliverId);
        bundle.putString("login_partner_id", loginPartnerId);
        bundle.putString("image", image);

        // Every type that gets this far is reported as "delivery" before the verification, snooze
        // and settings checks. A push that is finally shown is therefore reported twice:
        // "delivery" here and "show" later.
        EvvetoApp.getApiService().trackPush(EvvetoApp.getUser_2().id(this), loginPartnerId, "delivery", type, deliverId, EvvetoApp.defaultResponse);

        // Verification pushes only echo the "payload" field back to the server and stop here;
        // optString yields an empty string if the field is absent.
        if(type == TYPE_VERIFICATION) {
            EvvetoApp.getApiService().sendPushConfirm(jsonObject.optString("payload"), EvvetoApp.defaultResponse);
            return;
        }
        // Snooze suppresses every remaining type, chat included, and records "snooze" in place of
        // "show".
        if(PreferenceManagerUtils.HelperSettings.isSnoozeNotification(this)){
            EvvetoApp.getApiService().trackPush(EvvetoApp.getUser_2().id(this), loginPartnerId, "snooze", type, deliverId, EvvetoApp.defaultResponse);
            return;
        }

        // This intent only carries the action and extras; getIntent copies both into a fresh
        // intent for the real target. Types 904 and 905 share the PET action.
        Intent intent = new Intent(this, SplashActivity.class);
        if(type == TYPE_PLAIN){
            intent.setAction("com.evveto.android.action.push.CHAT");
        } else if(type == TYPE_VISITORS){
            intent.setAction("com.evveto.android.action.push.VISITORS");
        } else if(type == TYPE_FAVS){
            intent.setAction("com.evveto.android.action.push.FAVS");
        } else if(type == TYPE_MUTUAL){
            intent.setAction("com.evveto.android.action.push.MUTUAL");
        } else if(type == TYPE_INTERSTITIAL) {
            intent.setAction("com.evveto.android.action.push.INTERSTITIAL");
        } else if(type == TYPE_UPLOAD_PHOTO) {
            intent.setAction("com.evveto.android.action.push.MYPROFILE");
        } else if(type == TYPE_FEED_PET){
            intent.setAction("com.evveto.android.action.push.PET");
        } else if(type == TYPE_NEW_QUEST_PET){
            intent.setAction("com.evveto.android.action.push.PET");
        } else {
            intent.setAction("com.evveto.android.action.push.OPEN");
        }
        intent.putExtras(bundle);

        PendingIntent contentIntent = getIntent(intent);
        Intent deleteIntent = new Intent(this, DeleteGcmReceiver.class);
        deleteIntent.putExtras(bundle);
        // The request code is the push type and FLAG_UPDATE_CURRENT is set, so pushes of one type
        // share a single PendingIntent whose extras are overwritten. Example: two type-102 pushes
        // in a row leave only the second deliver_id in the delete intent.
        PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(getApplicationContext(), type, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "messages")
                .setFullScreenIntent(null, true)
                .setSmallIcon(R.drawable.status_bar_icon)
                .setContentIntent(contentIntent)
                .setTicker(title)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setColor(Color.parseColor("#00BFA5"))
                .setDeleteIntent(pendingIntentDelete);

        // Sound and vibration are exclusive: when sound is enabled the vibrate setting is never
        // read, so sound on and vibrate on gives LIGHTS|SOUND only.
        int defaults = Notification.DEFAULT_LIGHTS;
        if(PreferenceManagerUtils.HelperSettings.getSound(this)){
            defaults |= Notification.DEFAULT_SOUND;
        } else if(PreferenceManagerUtils.HelperSettings.getVibrate(this)){
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        if (message != null && !message.isEmpty()) builder.setContentText(message);
        // On API 21+ the message category is set; on API 16–20 high priority is used; below 16
        // neither is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) builder.setCategory(Notification.CATEGORY_MESSAGE);
        else if (Build.VERSION.SDK_INT >= 16) builder.setPriority(Notification.PRIORITY_HIGH);

        // Requests a 100dp square bitmap. submit().get() blocks this thread until Glide finishes,
        // and a load failure (for example an empty or unreachable URL) is caught, leaving avatar
        // null and no large icon.
        int pxFromDp = Utils.pxFromDp(this, 100f);
        Bitmap avatar = null;
        if (image != null) {
            try {
                avatar = Glide.with(this).asBitmap().load(image).submit(pxFromDp, pxFromDp).get();
                builder.setLargeIcon(avatar);
                builder.setColor(Color.parseColor("#00BFA5"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(type == TYPE_PLAIN){
            // The Wear background needs a bitmap, so a chat push without a loaded avatar uses the
            // bundled wear_bg image.
            if(avatar == null){
                avatar = BitmapFactory.decodeResource(getResources(), R.drawable.wear_bg);
            }

            Intent replyIntent = new Intent(this, WearReplyGcmReceiver.class);
            replyIntent.putExtra("user_id", partnerId);

            // FLAG_CANCEL_CURRENT with request code 1 replaces the previous reply PendingIntent. A
            // reply typed on the watch therefore goes to the partner of the most recent chat push.
            PendingIntent wearReplyIntent = PendingIntent.getBroadcast(getApplicationContext(), type, replyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            builder.setSmallIcon(R.drawable.notification_ic_chat);
            // The shared dismissal id links this notification across devices. The reply action
            // carries a RemoteInput keyed KEY_QUICK_REPLY_TEXT and allows system-generated reply
            // suggestions.
            builder.extend(new NotificationCompat.WearableExtender().setBackground(avatar)
                    .setContentIntentAvailableOffline(false)
                    .setDismissalId(WEAR_NOTIFICATION_ID)
                    .addAction(new NotificationCompat.Action.Builder(android.R.drawable.stat_notify_chat, getString(R.string.notif_reply), wearReplyIntent).addRemoteInput(new RemoteInput.Builder(KEY_QUICK_REPLY_TEXT).setLabel(getString(R.string.notif_reply)).build()).setAllowGeneratedReplies(true).build()));

            // A chat is shown only if message notifications are enabled and the sender is not the
            // partner of the chat last recorded by PreferenceManagerUtils; "show" is tracked only
            // when it is posted.
            if(PreferenceManagerUtils.HelperSettings.getNotifMessage(this) && !PreferenceManagerUtils.getLastChatId(this).equals(partnerId)){
                notificationManager.notify(NOTIFICATION_ID_PLAIN, builder.build());
                EvvetoApp.getApiService().trackPush(EvvetoApp.getUser_2().id(this), loginPartnerId, "show", type, deliverId, EvvetoApp.defaultResponse);
            }
        } else if(type == TYPE_VISITORS){
            // Visitor pushes keep the default teal colour and icon and are gated by their own
            // visit setting.
            if(PreferenceManagerUtils.HelperSettings.getNotifVisit(this)){
                notificationManager.notify(NOTIFICATION_ID_OTHER, builder.build());
                EvvetoApp.getApiService().trackPush(EvvetoApp.getUser_2().id(this), loginPartnerId, "show", type, deliverId, EvvetoApp.defaultResponse);

            }
        } else if(type == TYPE_FAVS){
            // Favourites and mutual pushes both use the heart icon, red colour and the same
            // favourites setting.
            builder.setSmallIcon(R.drawable.notificatoin_ic_heart);
            builder.setColor(Color.parseColor("#FF5252"));
            if(PreferenceManagerUtils.HelperSettings.getNotifFavs(this)) {
                notificationManager.notify(NOTIFICATION_ID_OTHER, builder.build());
                EvvetoApp.getApiService().trackPush(EvvetoApp.getUser_2().id(this), loginPartnerId, "show", type, deliverId, EvvetoApp.defaultResponse);
            }
        } else if(type == TYPE_MUTUAL){
            builder.setSmallIcon(R.drawable.notificatoin_ic_heart);
            builder.setColor(Color.parseColor("#FF5252"));
            if(PreferenceManagerUtils.HelperSettings.getNotifFavs(this)) {
                notificationManager.notify(NOTIFICATION_ID_OTHER, builder.build());
                EvvetoApp.getApiService().trackPush(EvvetoApp.getUser_2().id(this), loginPartnerId, "show", type, deliverId, EvvetoApp.defaultResponse);
            }
        } else {
            // All remaining types are posted with no per-type setting check.
            notificationManager.notify(NOTIFICATION_ID_OTHER, builder.build());
            EvvetoApp.getApiService().trackPush(EvvetoApp.getUser_2().id(this), loginPartnerId, "show", type, deliverId, EvvetoApp.defaultResponse);
        }
    }

    /**
     * Crops a bitmap to an oval. It fills an oval, then draws the source with SRC_IN so only
     * pixels inside the oval survive. A square input gives a circle. The input is recycled, so
     * callers must not use it afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int color = Color.parseColor("#00BFA5");
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output;
    }

    /**
     * A missing "image", "hash" or "user_id" throws to onMessageReceived's catch, and the service
     * is not started.
     */
    private void serviceNotification(JSONObject jsonObject) throws JSONException {
        Intent intent = new Intent(this, PhotoCraftService.class);
        intent.putExtra("image", jsonObject.getString("image"));
        intent.putExtra("hash", jsonObject.getString("hash"));
        intent.putExtra("user_id", jsonObject.getString("user_id"));
        startService(intent);
    }

    /**
     * Opens MainActivity when Utils.isForeground reports the app in front, otherwise
     * SplashActivity. NEW_TASK is needed to start an activity from a service context. The push
     * type is the request code with FLAG_UPDATE_CURRENT, so each type has one content
     * PendingIntent that carries the latest extras.
     */
    private PendingIntent getIntent(Intent intent) {
        Intent newIntent;
        if (Utils.isForeground(this)) {
            newIntent = new Intent(this, MainActivity.class);
        } else {
            newIntent = new Intent(this, SplashActivity.class);
        }

        newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.setAction(intent.getAction());
        newIntent.putExtras(intent.getExtras());
        return PendingIntent.getActivity(this, intent.getExtras().getInt("type", 0), newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
