package com.evveto.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.evveto.android.EvvetoApp;
import com.evveto.android.util.Utils;
import com.evveto.android.util.facedetection.DetectModel;
import com.evveto.android.util.facedetection.FaceDetection;

import java.util.HashMap;
import java.util.Map;

/**
 * IntentService that runs face detection on an image and reports the outcome to the API's
 * trackPhotoCraft call. It detects only on Wi-Fi; otherwise, or when detection returns nothing, it
 * sends a map flagged with wifi and error booleans. Every report carries the user id and hash from
 * the intent extras, kept in fields shared by the three senders.
 */
public class PhotoCraftService extends IntentService {

    public PhotoCraftService(String name) {
        super(name);
    }
    /**
     * No-argument constructor the system uses to create the service, naming the worker thread
     * after the class.
     */
    public PhotoCraftService(){
        super(PhotoCraftService.class.getSimpleName());
    }
    private String userId;
    private String hash;

    @Override
    protected void onHandleIntent(Intent intent) {
        // The fields are overwritten per intent; IntentService handles intents one at a time on
        // one worker thread, so the senders read this intent's values.
        userId = intent.getStringExtra("user_id");
        hash = intent.getStringExtra("hash");
        if (Utils.isConnectedWifi(this)){
            FaceDetection faceDetection = new FaceDetection(this);
            // The image extra is passed straight to a synchronous detection call on the worker
            // thread, and a null result selects the error report.
            DetectModel detect = faceDetection.getPhotoSync(intent.getStringExtra("image"));
            if (detect != null) {
                sendPoints(detect.getFirstFacePoint(), detect.isTextEnable());
            }else{
                noPoints();
            }
        }else{
            notWifi();
        }
    }

    /**
     * wifi=false with error=false marks detection that was skipped, not detection that failed.
     */
    private void notWifi() {
        Map<String, Object> map = new HashMap<>();
        map.put("wifi", false);
        map.put("error", false);
        map.put("user_id", userId);
        map.put("hash", hash);

        EvvetoApp.getApiService().trackPhotoCraft(map, EvvetoApp.defaultResponse);
    }

    /**
     * wifi=true with error=true marks detection that returned null.
     */
    private void noPoints() {
        Map<String, Object> map = new HashMap<>();
        map.put("wifi", true);
        map.put("error", true);
        map.put("user_id", userId);
        map.put("hash", hash);

        EvvetoApp.getApiService().trackPhotoCraft(map, EvvetoApp.defaultResponse);
    }

    /**
     * points[0] goes under tl_point and points[1] under br_point, so a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    private void sendPoints(String points[], boolean isContainText) {
        Map<String, Object> map = new HashMap<>();
        map.put("wifi", true);
        map.put("error", false);
        map.put("tl_point", points[0]);
        map.put("br_point", points[1]);
        map.put("text", isContainText);
        map.put("user_id", userId);
        map.put("hash", hash);

        EvvetoApp.getApiService().trackPhotoCraft(map, EvvetoApp.defaultResponse);
    }


}
