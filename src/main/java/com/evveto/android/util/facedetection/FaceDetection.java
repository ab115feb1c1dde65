/*
 * Runs face and text detection on an image that comes from a string resource loaded by Picasso,
 * from a file, or from a bitmap. The async methods start a new thread for detection through
 * getPhotoSync(Bitmap), then post the resulting model, which may be null, to the listener through
 * a main-looper handler. getPhotoSync(Bitmap) does the work. It builds fresh detectors on each
 * call, tries up to four orientations until a face is found, then releases the detectors and
 * recycles the bitmap before returning.
 */
package com.evveto.android.util.facedetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaceDetection {

    private static final String TAG = "FaceDetection";
    private Context context;
    private Handler handler;
    // Picasso keeps targets weakly, so pending ones are held here until a callback arrives.
    private final List<Target> targets = new ArrayList<>();

    public FaceDetection(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Copies values in index order, which for a SparseArray is ascending key order. A null array
     * gives null.
     */
    private static <C> List<C> asList(SparseArray<C> sparseArray) {
        if (sparseArray == null) {
            return null;
        }
        List<C> arrayList = new ArrayList<>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++) {
            arrayList.add(sparseArray.valueAt(i));
        }
        return arrayList;
    }

    public void getPhotoAsync(String resource, @NonNull final FaceDetectorListener listener) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Removing the target here ends the strong reference once Picasso has delivered.
                // Detection then runs on a new thread, and the result is posted back so that
                // onSuccess runs on the main thread.
                targets.remove(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final DetectModel model = getPhotoSync(bitmap);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(model);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                targets.remove(this);
                // onFailure is reached only when loading fails. A detection that throws still
                // calls onSuccess, with null.
                listener.onFailure();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // Added before into() so the target is already held when Picasso starts the request.
        targets.add(target);
        // The bitmap is recycled after detection, so it must not come from or enter the cache.
        Picasso.with(context).load(resource).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(target);
    }

    @Nullable
    public DetectModel getPhotoSync(String resource) {
        try {
            // Picasso's get() loads synchronously and must not be called on the main thread. A
            // load error gives null.
            return getPhotoSync(Picasso.with(context).load(resource).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void getPhotoAsync(final File photoFile, @NonNull final FaceDetectorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DetectModel model = getPhotoSync(photoFile);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(model);
                    }
                });
            }
        }).start();
    }

    @Nullable
    public DetectModel getPhotoSync(File photoFile) {
        try {
            // decodeFile returns null when the file cannot be decoded, and that null is passed on
            // to the bitmap overload.
            Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            return getPhotoSync(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @WorkerThread
    public DetectModel getPhotoSync(@Nullable Bitmap bitmap) {
        final DetectModel model = new DetectModel();

        Detector<Face> faceDetector = null;
        TextRecognizer textDetector = null;
        try {
            FaceDetector detector = new FaceDetector.Builder(context)
                    .setTrackingEnabled(false)
                    .setMode(FaceDetector.ACCURATE_MODE)
                    .setLandmarkType(FaceDetector.ALL_LANDMARKS).build();
            textDetector = new TextRecognizer.Builder(context).build();
            // Detection goes through this wrapper, and only the wrapper is released in the finally
            // block.
            faceDetector = new SafeFaceDetector(detector);

            SparseArray<Face> faceSparseArray = new SparseArray<>();
            SparseArray<TextBlock> textSparseArray = new SparseArray<>();

            // retry with the image rotated by 90 degrees until a face is found
            for (int i = 0; i < 4; i++) {
                // Tries the original orientation first, then 90, 180 and 270 degrees. Face
                // coordinates refer to whichever rotated bitmap they were found in.
                Frame frame = new Frame.Builder().setBitmap(bitmap).build();

                // Text detection runs only until some text is found, so text blocks can come from
                // an earlier orientation than the faces.
                if (textSparseArray.size() == 0) {
                    textSparseArray = textDetector.detect(frame);
                }

                if (faceSparseArray.size() == 0) {
                    faceSparseArray = faceDetector.detect(frame);
                }

                // When no orientation yields a face, the loop ends after a fourth rotation and the
                // faces list is empty.
                if (faceSparseArray.size() != 0) {
                    break;
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Each rotation replaces bitmap with a new copy. So the finally block recycles the
                // caller's bitmap when no rotation happened, and the last copy otherwise.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            model.setFaces(asList(faceSparseArray));
            model.setTexts(asList(textSparseArray));
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }

            if (faceDetector != null) {
                faceDetector.release();
            }

            if (textDetector != null) {
                textDetector.release();
            }
        }
    }
}
