/*
 * Runs the photo upload flow for a fragment: it shows a chooser dialog, gets one or more images
 * from the gallery, the camera, or a Facebook or Instagram picker, turns each into a local file
 * and hands it to PhotoUploadHelper. Public entry points open the dialog. The host fragment
 * receives the activity and permission results and must pass them to onActivityResult and
 * onRequestPermissionsResult, which resume the flow. One notification builder and one photoCounter
 * are shared by every upload, so the builder has to be created by startShowUploadNotification
 * before any upload callback updates it. Progress and results are reported through
 * OnShowEventListener and an UpdateProfileEvent on the app bus.
 */
package com.evveto.android.ui.fragments.base;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.instagram.model.InstaImage;
import com.evveto.android.api.model.facebookphoto.Image;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.event.UpdateProfileEvent;
import com.evveto.android.listeners.IFragmentManagerListener;
import com.evveto.android.ui.fragments.photopicker.FacebookPhotoPickerFragment;
import com.evveto.android.ui.fragments.photopicker.InstagramPhotoPickerFragment;
import com.evveto.android.ui.fragments.photopicker.OnPhotoPickerItemsListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UploadPhotoPresenter {
    /**
     * Source of a pick, passed to onPhotoStartLoading in the same order as the dialog items:
     * gallery, camera, Facebook, Instagram.
     */
    public enum UploadSource {
        GALLERY, CAM, FB, IN
    }

    /**
     * Permission request codes carry the avatar flag, so onRequestPermissionsResult can reopen the
     * dialog in the same mode.
     */
    private static final int REQUEST_PERMISSION_PHOTO_IS_NOT_AVATAR = 112;
    private static final int REQUEST_PERMISSION_PHOTO_IS_AVATAR = 113;

    /**
     * Activity request codes encode both the source and the avatar flag; onActivityResult uses
     * them to choose the path and to recover isAvatar.
     */
    private static final int CODE_PHOTO_GALLERY_IS_AVATAR = 9992;
    private static final int CODE_PHOTO_GALLERY_IS_NOT_AVATAR = 9993;
    private static final int CODE_PHOTO_CAMERA_IS_AVATAR = 9994;
    private static final int CODE_PHOTO_CAMERA_IS_NOT_AVATAR = 9995;
    /**
     * Base id of the shared upload notification; failure notices are posted at this id plus
     * photoCounter.
     */
    private static final int NOTIFICATION_ID = 526915;
    private Fragment target;
    private IFragmentManagerListener fragmentManager;
    /**
     * Camera output URI, saved when the capture starts and read back in onActivityResult.
     */
    private Uri tempUri;
    /**
     * Type from the last dialog request; upload passes it to every PhotoUploadHelper, and the
     * dialog reuses it after a permission grant.
     */
    private TypePhoto typePhoto;
    private NotificationManagerCompat nm;
    /**
     * Photos finished (uploaded or failed) in the current batch; it is set back to 0 once it
     * reaches the batch size.
     */
    private int photoCounter = 0;
    private Context context;
    private OnShowEventListener onShowEventListener;
    private OnPermissionResultListener permissionResultListener;
    /**
     * Shared notification builder, replaced each time startShowUploadNotification runs and then
     * updated in place by the update and failure methods.
     */
    private NotificationCompat.Builder builder;

    public interface OnShowEventListener {
        void onPhotoStartLoading(UploadSource source);

        void onPhotoPrepareLoading(File photoTempFile);

        void onPhotoLoadingFinish(Photo photo);

        void onPhotoFailed();

        void onDialogDismiss();
    }

    public interface OnPermissionResultListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * The context is read from the fragment once here, so the presenter should be built while the
     * fragment is attached; notifications use the application context instead.
     */
    public UploadPhotoPresenter(Fragment target, IFragmentManagerListener fragmentManager) {
        this.target = target;
        this.context = target.getContext();
        this.fragmentManager = fragmentManager;
        this.nm = NotificationManagerCompat.from(EvvetoApp.getContext());
    }

    private void showUploadDialog(TypePhoto typePhoto, final boolean isAvatar) {
        // Stored before the permission check so the dialog can be reopened with the same type once
        // permission is granted.
        this.typePhoto = typePhoto;

        // If storage permission is missing, a request is made and the dialog is not shown;
        // onRequestPermissionsResult shows it later.
        if (!isPermission(isAvatar ? REQUEST_PERMISSION_PHOTO_IS_AVATAR : REQUEST_PERMISSION_PHOTO_IS_NOT_AVATAR)) {
            return;
        }

        // The order of these items must match the switch indices 0 to 3 in the selection callback.
        List<String> items = new ArrayList<>();
        items.add(context.getString(R.string.pickPhoto));
        items.add(context.getString(R.string.takePhoto));
        items.add(context.getString(R.string.social_photo_picker_facebook_dialog_text));
        items.add(context.getString(R.string.social_photo_picker_instagram_dialog_text));

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.photoChoose)
                .items(items)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onShowEventListener != null) {
                            onShowEventListener.onDialogDismiss();
                        }
                    }
                })
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Each branch tells the listener which source was chosen before it starts
                        // that source's pick.
                        switch (which) {
                            case 0:
                                if (onShowEventListener != null) {
                                    onShowEventListener.onPhotoStartLoading(UploadSource.GALLERY);
                                }
                                takePhotoGallery(isAvatar ? CODE_PHOTO_GALLERY_IS_AVATAR : CODE_PHOTO_GALLERY_IS_NOT_AVATAR);
                                break;
                            case 1:
                                if (onShowEventListener != null) {
                                    onShowEventListener.onPhotoStartLoading(UploadSource.CAM);
                                }
                                takePhotoCamera(isAvatar ? CODE_PHOTO_CAMERA_IS_AVATAR : CODE_PHOTO_CAMERA_IS_NOT_AVATAR);
                                break;
                            case 2:
                                if (onShowEventListener != null) {
                                    onShowEventListener.onPhotoStartLoading(UploadSource.FB);
                                }
                                takeFacebookPhoto(isAvatar);
                                break;
                            case 3:
                                if (onShowEventListener != null) {
                                    onShowEventListener.onPhotoStartLoading(UploadSource.IN);
                                }
                                takeInstagramPhoto(isAvatar);
                                break;
                        }
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Starts a notification for a single photo, because a blank intent has no clip data and no
     * count extra.
     */
    private NotificationCompat.Builder startShowUploadNotification() {
        return startShowUploadNotification(new Intent());
    }

    /**
     * The count is passed through an intent extra so the Intent overload can handle it.
     */
    private NotificationCompat.Builder startShowUploadNotification(int photoCount) {
        Intent tempIntent = new Intent();
        tempIntent.putExtra("count", photoCount);
        return startShowUploadNotification(tempIntent);
    }

    /**
     * Works out the photo count for the ticker and text: the number of clip data items, else 1,
     * with a "count" extra taking priority. A gallery result with 4 clip items shows "4 photos".
     * The progress bar starts indeterminate, and the builder is returned so callers can keep it
     * for later updates.
     */
    private NotificationCompat.Builder startShowUploadNotification(Intent intent) {
        Resources r = EvvetoApp.getContext().getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(EvvetoApp.getContext());
        int photoCount;

        if (intent.getClipData() != null) {
            photoCount = intent.getClipData().getItemCount();
        } else {
            photoCount = 1;
        }
        if (intent.hasExtra("count")) {
            photoCount = intent.getIntExtra("count", 1);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(r, R.mipmap.ic_launcher))
                .setWhen(System.currentTimeMillis())
                .setTicker(photoCount + " " + context.getString(R.string.photos).toLowerCase())
                .setAutoCancel(true)
                .setProgress(100, 0, true)
                .setContentTitle(r.getString(R.string.photoUploadStart))
                .setContentText(photoCount + " " + context.getString(R.string.photos).toLowerCase());

        nm.notify(NOTIFICATION_ID, builder.build());
        return builder;
    }

    /**
     * Turns the notification into a determinate bar at modified of size. For example size 3 and
     * modified 1 shows 1/3 with the photoUploadSucces title, while 3 of 3 uses photoUploadFinish
     * and resets photoCounter for the next batch.
     */
    private void updateUploadPhotoNotification(int size, int modified) {
        String tickerText = modified != size ?
                EvvetoApp.getContext().getString(R.string.photoUploadSucces) :
                EvvetoApp.getContext().getString(R.string.photoUploadFinish);
        String contextText = EvvetoApp.getContext().getString(R.string.notification_photo_upload_counter, modified, size);

        builder.setTicker(tickerText)
                .setContentTitle(tickerText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setProgress(size, modified, false)
                .setContentText(contextText);

        nm.notify(NOTIFICATION_ID, builder.build());
        if (modified == size)
            photoCounter = 0;
    }

    /**
     * Reuses the shared builder, so it must run after a start call. In a batch of 3, if the second
     * photo fails the counter is 2 and this notice goes to NOTIFICATION_ID + 2. If the last photo
     * fails, the counter has just been reset to 0 and the notice replaces the main notification.
     */
    private void failedUploadPhotoNotification() {
        String errorLoadExplanation = EvvetoApp.getContext().getString(R.string.notification_photo_upload_failed);

        builder.setTicker(errorLoadExplanation)
                .setContentTitle(errorLoadExplanation)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        nm.notify(photoCounter + NOTIFICATION_ID, builder.build());
    }

    /**
     * Opens the Instagram picker through the fragment stack listener; every picked image is
     * downloaded and uploaded on its own, with the number of picked images as the batch size.
     */
    private void takeInstagramPhoto(final boolean isAva) {
        InstagramPhotoPickerFragment fragment = InstagramPhotoPickerFragment.newInstance(Bundle.EMPTY);
        fragment.setPhotoListener(new OnPhotoPickerItemsListener<InstaImage>() {
            @Override
            public void onPhotosPicked(List<InstaImage> photos) {
                for (InstaImage photo : photos) {
                    uploadPhotoFromUrl(photo.images.originalImage.source, photos.size(), isAva);
                }
            }
        });
        fragmentManager.onChangeFragmentStack(fragment);
    }

    /**
     * Same as the Instagram flow, but it uses each Facebook image's original-size source URL.
     */
    private void takeFacebookPhoto(final boolean isAva) {
        FacebookPhotoPickerFragment fragment = FacebookPhotoPickerFragment.newInstance(Bundle.EMPTY);
        fragment.setPhotoListener(new OnPhotoPickerItemsListener<Image>() {
            @Override
            public void onPhotosPicked(List<Image> photos) {
                for (Image photo : photos) {
                    uploadPhotoFromUrl(photo.getOriginalSource().source, photos.size(), isAva);
                }
            }
        });
        fragmentManager.onChangeFragmentStack(fragment);
    }

    /**
     * Asks the camera app to write into a timestamped file in the app's external pictures
     * directory. On API 24 and later the file is exposed through a FileProvider content URI;
     * earlier versions use a plain file URI.
     */
    private void takePhotoCamera(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), getNamePhotoFile());
        Uri photoUri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            photoUri = FileProvider.getUriForFile(context, "com.evveto.android.provider", photoFile);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        this.tempUri = photoUri;

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The capture is only started if some activity can handle it; otherwise nothing else
        // happens after onPhotoStartLoading.
        if (target != null && intent.resolveActivity(target.getActivity().getPackageManager()) != null) {
            target.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens a content picker for images. Multiple selection is enabled only for non-avatar picks
     * on KitKat and later, so an avatar result carries a single URI.
     */
    private void takePhotoGallery(int requestCode) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        i.putExtra("return-data", true);
        if (requestCode == CODE_PHOTO_GALLERY_IS_NOT_AVATAR && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (target != null && target.getContext() != null) {
            try {
                if (i.resolveActivity(target.getContext().getPackageManager()) != null)
                    target.startActivityForResult(i, requestCode);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps one path in a list; a null path gives an empty list, so no upload is started.
     */
    private void uploadOnePhoto(String path, boolean isAvatar) {
        ArrayList<String> list = new ArrayList<>();
        if (path != null) list.add(path);
        uploadManyPhoto(list, isAvatar);
    }

    /**
     * For example, the paths ["a", null, "b"] give a validCount of 2 and start two uploads, each
     * told the batch size is 2.
     */
    private void uploadManyPhoto(List<String> picturesPath, boolean isAvatar) {
        // Empty or null paths are skipped and are not counted in the batch size passed on.
        int validCount = 0;
        for (String p : picturesPath) if (!TextUtils.isEmpty(p)) validCount++;
        for (int i = 0; i < picturesPath.size(); i++) {
            if (!TextUtils.isEmpty(picturesPath.get(i))) {
                upload(new File(picturesPath.get(i)), validCount, isAvatar);
            }
        }
    }

    @WorkerThread
    private void uploadPhotoFromUrl(final String url, final int photoSize, final boolean isAvatar) {
        // Picasso's get() is synchronous and may not run on the main thread, so the download runs
        // on its own thread. Notification and upload work is then posted back to the main looper.
        // A failed download is counted and reported as a failed upload.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks on this background thread until the image is downloaded and written to a
                // temp file, or returns null.
                final File file = getFileFromUrl(url);
                if (file != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Each URL starts its own notification, so the builder is replaced
                            // once for each photo in the batch.
                            builder = startShowUploadNotification(photoSize);
                            upload(file, photoSize, isAvatar);
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            builder = startShowUploadNotification(photoSize);
                            // A download failure still counts toward the batch, so the counter can
                            // reach photoSize and reset.
                            updateUploadPhotoNotification(photoSize, ++photoCounter);
                            failedUploadPhotoNotification();
                            if (onShowEventListener != null) {
                                onShowEventListener.onPhotoFailed();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A batch size of 0 means nothing was counted, so no helper is started and no callbacks fire.
     */
    private void upload(File file, final int photosSize, final boolean isAvatar) {
        if (photosSize == 0) {
            return;
        }

        if (onShowEventListener != null) {
            onShowEventListener.onPhotoPrepareLoading(file);
        }

        // Each file gets its own helper, and exactly one of the two callbacks below reports its
        // result.
        PhotoUploadHelper helper = new PhotoUploadHelper(typePhoto, file, isAvatar);
        helper.setPhotoUploadListener(new UploadPhotoListener() {
            @Override
            public void onPhotoUploaded(Photo photo) {
                // The new photo is posted on the app bus as an UpdateProfileEvent.AddPhoto before
                // the notification and the listener are updated.
                EvvetoApp.getBus().post(new UpdateProfileEvent.AddPhoto(photo));
                updateUploadPhotoNotification(photosSize, ++photoCounter);
                if (onShowEventListener != null) {
                    onShowEventListener.onPhotoLoadingFinish(photo);
                }
            }

            @Override
            public void onUploadPhotoFailed() {
                updateUploadPhotoNotification(photosSize, ++photoCounter);
                failedUploadPhotoNotification();
                if (onShowEventListener != null) {
                    onShowEventListener.onPhotoFailed();
                }
            }
        });
        helper.uploadPhoto();
    }

    /**
     * Resolves a gallery result to file paths. Multi-select clip data is used when present;
     * otherwise the single data URI is used. Entries may be null when a URI cannot be resolved,
     * and uploadManyPhoto skips those. A null intent gives an empty list.
     */
    private ArrayList<String> getPicturePathFromIntent(final Intent data) {
        final ArrayList<String> filesPaths = new ArrayList<>();
        if (data == null) return filesPaths;
        Uri uri = data.getData();
        ClipData imageData = data.getClipData();
        if (imageData != null) {
            for (int i = 0; i < imageData.getItemCount(); i++) {
                String tempPath = getDataUri(imageData.getItemAt(i).getUri());
                filesPaths.add(tempPath);
            }
        } else {
            filesPaths.add(getDataUri(uri));
        }

        return filesPaths;
    }

    /**
     * Tries the media store DATA column first and falls back to the URI's encoded path when the
     * query returns nothing, which covers file URIs. It returns null if the copy step below
     * throws.
     */
    private String getDataUri(Uri fileUri) {
        if (fileUri == null) return null;
        // Remote or document-provider images are copied into the media store first
        if (fileUri.toString().contains("com.google") || fileUri.toString().contains("media.documents")) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(EvvetoApp.getContext().getContentResolver(), fileUri);
                fileUri = writeToTempImageAndGetPathUri(EvvetoApp.getContext(), bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // This runs on the background thread started in onActivityResult, since the query and the
        // bitmap copy above can block.
        Cursor cursor = EvvetoApp.getContext().getContentResolver().query(fileUri, filePathColumn, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            try {
                filePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) cursor.close();
            filePath = fileUri.getEncodedPath();
        }
        return filePath;
    }

    @Nullable
    @WorkerThread
    private File getFileFromUrl(String urlToDownload) {
        try {
            File file = File.createTempFile("tmpImg-" + System.currentTimeMillis(), ".jpeg", context.getExternalCacheDir());
            OutputStream outputStream;
            // The bitmap is recycled below, so it must not come from or enter the cache.
            Bitmap bitmap = Picasso.with(context).load(urlToDownload).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get();

            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            bitmap.recycle();

            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inserts the bitmap into the media store under a timestamped title and returns the content
     * URI it produces, which getDataUri then queries like any gallery URI.
     */
    private Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, getNamePhotoFile(), null);
        return Uri.parse(path);
    }

    /**
     * The timestamp goes down to seconds, so two calls in the same second produce the same name.
     */
    private String getNamePhotoFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HH:mm:ss", Locale.US).format(new Date());
        return "JPEG_" + timeStamp + ".jpg";
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked, but the request asks for both read and write, with
     * the caller's code attached so the result can reopen the right dialog.
     */
    private boolean isPermission(int requestCode) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean isPermissionGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;

        if (!isPermissionGranted) {
            target.requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Avatar mode uses avatar request codes, so the gallery allows a single image and uploads are
     * flagged as avatar.
     */
    public void uploadAvatarPhoto() {
        showUploadDialog(TypePhoto.PHOTO, true);
    }

    public void uploadGeneralPhotos() {
        showUploadDialog(TypePhoto.PHOTO, false);
    }

    public void uploadAttach() {
        showUploadDialog(TypePhoto.ATTACH, false);
    }

    public void updateFragmentHelper(IFragmentManagerListener fragmentManager) {
        this.fragmentManager = null;
        this.fragmentManager = fragmentManager;
    }

    public void setOnShowEventListener(OnShowEventListener listener) {
        this.onShowEventListener = listener;
    }

    public void setPermissionResultListener(OnPermissionResultListener permissionResultListener) {
        this.permissionResultListener = permissionResultListener;
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled pick produces no finish or failure
     * callback after onPhotoStartLoading.
     */
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_PHOTO_GALLERY_IS_AVATAR:
                case CODE_PHOTO_GALLERY_IS_NOT_AVATAR:
                    // The notification is built on the main thread from the result intent, so its
                    // count matches the number of clip items.
                    builder = startShowUploadNotification(data);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Resolving paths may query providers and decode bitmaps, so it runs
                            // off the main thread; the uploads are then posted back to the main
                            // looper.
                            final ArrayList<String> filesPaths = getPicturePathFromIntent(data);

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    uploadManyPhoto(filesPaths, requestCode == CODE_PHOTO_GALLERY_IS_AVATAR);
                                }
                            });
                        }
                    }).start();
                    break;
                case CODE_PHOTO_CAMERA_IS_AVATAR:
                case CODE_PHOTO_CAMERA_IS_NOT_AVATAR:
                    builder = startShowUploadNotification();

                    if (tempUri != null) {
                        // On API levels below 24, tempUri is a file URI, so its path is the
                        // captured file itself.
                        String path = tempUri.getPath();

                        if (Build.VERSION.SDK_INT >= 24) {
                            // FileProvider content URI: copy the captured image into a temp file
                            InputStream fileInputStream = null;
                            try {
                                // A content URI has no usable file path, so the image is decoded
                                // and written to a temp JPEG file that can be uploaded.
                                fileInputStream = context.getContentResolver().openInputStream(tempUri);
                                Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
                                File file = File.createTempFile("tempCamera_android7", "jpg");
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                fileOutputStream.close();
                                uploadOnePhoto(file.getAbsolutePath(), requestCode == CODE_PHOTO_CAMERA_IS_AVATAR);
                                bitmap.recycle();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failure here is reported as a one-photo batch: the counter
                                // goes to 1 of 1, resets, and a failure notice is posted.
                                updateUploadPhotoNotification(1, ++photoCounter);
                                failedUploadPhotoNotification();
                                if (onShowEventListener != null) {
                                    onShowEventListener.onPhotoFailed();
                                }
                            } finally {
                                try {
                                    if (fileInputStream != null) fileInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            uploadOnePhoto(path, requestCode == CODE_PHOTO_CAMERA_IS_AVATAR);
                        }
                    }
                    break;
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, which is READ_EXTERNAL_STORAGE in the request made by
        // isPermission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissionResultListener != null)
                permissionResultListener.onPermissionGranted();
            // After a grant, the dialog that was blocked is reopened with the stored type; any
            // other request code only informs the listener.
            switch (requestCode) {
                case REQUEST_PERMISSION_PHOTO_IS_AVATAR:
                    showUploadDialog(typePhoto, true);
                    break;
                case REQUEST_PERMISSION_PHOTO_IS_NOT_AVATAR:
                    showUploadDialog(typePhoto, false);
                    break;
            }
        } else {
            if (permissionResultListener != null)
                permissionResultListener.onPermissionDenied();
        }
    }
}
