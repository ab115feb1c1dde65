/*
 * Uploads one local image file. Face detection runs first. The file is then posted as multipart
 * form data to an upload URL chosen by TypePhoto. For PHOTO the returned key is also added to the
 * user's profile through the API service. ATTACH stops after the upload and reports a Photo
 * carrying only the hash. Outcomes go to the UploadPhotoListener, and OkHttp results are posted to
 * the main thread through the handler.
 */
package com.evveto.android.ui.fragments.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evveto.android.EvvetoApp;
import com.evveto.android.api.model.adphoto.AddPhotoResponse;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.evveto.android.util.facedetection.DetectModel;
import com.evveto.android.util.facedetection.FaceDetection;
import com.evveto.android.util.facedetection.FaceDetectorListener;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class PhotoUploadHelper {
    private FaceDetection faceDetection;
    private File filePhoto;
    /**
     * Sent to addPhoto as isMain, 1 when true and 0 when false. Only the PHOTO path reads it.
     */
    private boolean isAvatar;
    private UploadPhotoListener photoUploadListener;
    private TypePhoto typePhoto;
    /**
     * Bound to the main looper, so listener calls that start on OkHttp's background threads run on
     * the UI thread.
     */
    private Handler handler;

    /**
     * Defaults isAvatar to false.
     */
    public PhotoUploadHelper(TypePhoto typePhoto, String photoPath) {
        this(typePhoto,new File(photoPath), false);
    }

    public PhotoUploadHelper(TypePhoto typePhoto, String photoPath, boolean isAvatar) {
        this(typePhoto,new File(photoPath), isAvatar);
    }

    public PhotoUploadHelper(TypePhoto typePhoto, File photo, boolean isAvatar) {
        filePhoto = photo;
        this.isAvatar = isAvatar;
        // Built on the application context, so the helper keeps no activity reference.
        faceDetection = new FaceDetection(EvvetoApp.getContext());
        handler=new Handler(Looper.getMainLooper());
        this.typePhoto=typePhoto;

    }

    /**
     * Returns at once; all results arrive through the listener. A successful detection with a null
     * model still uploads, just without face points. A typePhoto other than PHOTO or ATTACH,
     * including null, reports failure.
     */
    public void uploadPhoto() {
        faceDetection.getPhotoAsync(filePhoto, new FaceDetectorListener() {
            @Override
            public void onSuccess(@Nullable DetectModel detectModel) {
                Log.e("TYPEPHOTO",""+typePhoto);
                if(typePhoto==TypePhoto.PHOTO){
                    uploadOnPHTS(detectModel);
                }else if(typePhoto==TypePhoto.ATTACH){
                    uploadOnPHTSAttach(detectModel);
                }else{
                    if (photoUploadListener != null) {
                        photoUploadListener.onUploadPhotoFailed();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (photoUploadListener != null) {
                    photoUploadListener.onUploadPhotoFailed();
                }
            }
        });
    }

    private void uploadOnPHTSAttach(@Nullable DetectModel detectModel) {
        // Uses attachUploadUrl from the cached warmup data when that data exists, validates and
        // the URL is non-empty. Otherwise the built-in default URL is used.
        String phtsUrl = PreferenceManagerUtils.getWarmup(EvvetoApp.getContext()) != null && PreferenceManagerUtils.getWarmup(EvvetoApp.getContext()).validate() && !PreferenceManagerUtils.getWarmup(EvvetoApp.getContext()).data.attachUploadUrl.isEmpty() ? PreferenceManagerUtils.getWarmup(EvvetoApp.getContext()).data.attachUploadUrl : "https://upload.example/upload.php?app=YOUR_ATTACH_APP_ID&sign=YOUR_ATTACH_SIGN";
        Call call = createRequestUpload(phtsUrl, detectModel);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                // Network errors log an Attach event with Success False to Answers and send the
                // exception to Crashlytics.
                Answers.getInstance().logCustom(new CustomEvent("Attach").putCustomAttribute("Success", "False"));

                Crashlytics.logException(e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (photoUploadListener != null) {
                            photoUploadListener.onUploadPhotoFailed();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    Answers.getInstance().logCustom(new CustomEvent("Attach").putCustomAttribute("Success", "True"));

                    try {
                        // The body must be a JSON object with a string field named key. If it
                        // isn't, JSONException is thrown and handled as a failure below. string()
                        // consumes the body.
                        JSONObject jsonObject=new JSONObject(response.body().string());
                        String photoHash=jsonObject.getString("key");
                        // Only hash is set on the result, and no profile call follows for
                        // attachments.
                        final Photo photo=new Photo();
                        photo.hash=photoHash;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (photoUploadListener != null) {
                                    photoUploadListener.onPhotoUploaded(photo);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (photoUploadListener != null) {
                                    photoUploadListener.onUploadPhotoFailed();
                                }
                            }
                        });
                    }


                }else{
                    Answers.getInstance().logCustom(new CustomEvent("Attach").putCustomAttribute("Success", "False"));
                    // Closes the unread body so the connection is released.
                    response.body().close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (photoUploadListener != null) {
                                photoUploadListener.onUploadPhotoFailed();
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * detectModel is final because the response callback passes it on to addOnProfile.
     */
    private void uploadOnPHTS(@Nullable final DetectModel detectModel) {
        String phtsUrl = PreferenceManagerUtils.getWarmup(EvvetoApp.getContext()) != null && PreferenceManagerUtils.getWarmup(EvvetoApp.getContext()).validate() && !PreferenceManagerUtils.getWarmup(EvvetoApp.getContext()).data.photoUploadUrl.isEmpty() ? PreferenceManagerUtils.getWarmup(EvvetoApp.getContext()).data.photoUploadUrl : "https://upload.example/upload.php?app=YOUR_PHOTO_APP_ID&sign=YOUR_PHOTO_SIGN";
        Call call = createRequestUpload(phtsUrl, detectModel);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                Answers.getInstance().logCustom(new CustomEvent("Photo").putCustomAttribute("Success", "False"));

                Crashlytics.logException(e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (photoUploadListener != null) {
                            photoUploadListener.onUploadPhotoFailed();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    Answers.getInstance().logCustom(new CustomEvent("Photo").putCustomAttribute("Success", "True"));

                    try {
                        JSONObject jsonObject=new JSONObject(response.body().string());
                        String photoHash=jsonObject.getString("key");
                        // Success is not reported here. The listener hears about it only after
                        // addOnProfile's API call answers.
                        PhotoUploadHelper.this.addOnProfile(photoHash, detectModel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (photoUploadListener != null) {
                                    photoUploadListener.onUploadPhotoFailed();
                                }
                            }
                        });
                    }


                }else{
                    Answers.getInstance().logCustom(new CustomEvent("Photo").putCustomAttribute("Success", "False"));
                    response.body().close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (photoUploadListener != null) {
                                photoUploadListener.onUploadPhotoFailed();
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Builds a multipart form: the image goes in field file, and when a model exists the first
     * face's two points go in tl_point and br_point. Each call makes a new OkHttpClient with
     * 5-minute connect, read and write timeouts.
     */
    private Call createRequestUpload(String url, @Nullable DetectModel detectModel) {
        MultipartBuilder multipartBuilder = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("file", filePhoto.getName(),
                        RequestBody.create(MediaType.parse("image"), filePhoto));
        if (detectModel != null) {
            multipartBuilder.addFormDataPart("tl_point", detectModel.getFirstFacePoint()[0]);
            multipartBuilder.addFormDataPart("br_point", detectModel.getFirstFacePoint()[1]);
        }

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", String.format(Locale.getDefault(), "%s/%s", "okhttp", Utils.getAppVersionCode()))
                .post(multipartBuilder.build())
                .build();
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(5, TimeUnit.MINUTES);
        client.setReadTimeout(5, TimeUnit.MINUTES);
        client.setWriteTimeout(5,TimeUnit.MINUTES);
        return client.newCall(request);
    }

    /**
     * isMain is 1 for an avatar. detectFace is "true" or "false" from isTextEnable, or null when
     * detection gave no model.
     */
    private void addOnProfile(String phtsHash, @Nullable DetectModel detectModel) {
        int isMain = isAvatar ? 1 : 0;
        String detectFace = null;
        if (detectModel != null) {
            detectFace = detectModel.isTextEnable() ? "true" : "false";
        }
        EvvetoApp.getApiService().addPhoto(phtsHash, isMain, detectFace, new retrofit.Callback<AddPhotoResponse>() {
            @Override
            public void success(final AddPhotoResponse addPhotoResponse, retrofit.client.Response response) {
                if (EvvetoApp.getContext() != null) {
                    // Posts to the main looper so the broadcasts and the listener call run on the
                    // UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (addPhotoResponse.validate()) {
                                // Tells UPDATE_USER and UPDATE_MENU receivers to refresh before
                                // the listener gets the new photo.
                                EvvetoApp.getContext().sendBroadcast(new Intent("com.evveto.android.UPDATE_USER"));
                                EvvetoApp.getContext().sendBroadcast(new Intent("com.evveto.android.UPDATE_MENU"));
                                if (photoUploadListener != null) {
                                    photoUploadListener.onPhotoUploaded(addPhotoResponse.data.photo);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (photoUploadListener != null) {
                    photoUploadListener.onUploadPhotoFailed();
                }
            }
        });
    }

    /**
     * Can be replaced or set to null at any time. Pending callbacks use whichever listener is set
     * when they run.
     */
    public void setPhotoUploadListener(UploadPhotoListener photoUploadListener) {
        this.photoUploadListener = photoUploadListener;
    }
}
