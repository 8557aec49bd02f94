// Stand-in for Android Image Cropper's CropImage (com.theartofdev.edmodo:android-image-cropper is not
// served by Maven Central): picks an image and hands it on uncropped through CropImageActivity.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    public static void startPickImageActivity(Activity activity) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /**
     * The library falls back to a camera capture uri when data carries none; this stub only
     * returns data.getData().
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        return data.getData();
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The library reads the result from a parcelable extra; this stub builds it from
     * data.getData().
     */
    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data.getData());
    }

    /** Nothing is cropped, so size, title, rotation and quality have nothing to act on. */
    public static final class ActivityBuilder {
        private final Uri uri;

        ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allow) {
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).setData(uri),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
