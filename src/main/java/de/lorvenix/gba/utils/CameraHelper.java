/*
 * Turns a camera or gallery image into an upright JPEG that fits a given box, stored in the temp
 * folder. An intent result is first copied from its content URI into a new file. The static
 * processCameraResult then rotates, subsamples and scales that image and overwrites the same file
 * with the result. Only the instance methods use the activity, and only for its content resolver.
 */
package de.lorvenix.gba.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import de.tellavio.webview.TempFileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

public class CameraHelper {
    public static final int REQUEST_CODE_CAMERA = 7001;
    public static final int REQUEST_CODE_GALLERY = 7002;

    /**
     * Lets the decoder open the image twice, because the bounds pass uses up the first stream.
     */
    public interface StreamProvider {
        InputStream open() throws IOException;
    }

    private final Activity activity;

    public CameraHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Camera results take the gallery path: the URI in the intent is copied and then processed.
     */
    public void processCameraResult(Intent data) {
        processGalleryResult(data);
    }

    /** Copies the returned image into a new image file of the temp folder and scales it there (nothing starts these requests yet). */
    public void processGalleryResult(Intent data) {
        // Any failure, a missing URI included, is only logged, so the caller gets no signal.
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            File file = createImageFile("gallery");
            FileUtils.copyInputStreamToFile(in, file);
            processCameraResult(file, 900, 600, 90);
        } catch (Exception e) {
            Log.e("CameraHelper", "image not processed", e);
        }
    }

    public static File createImageFile(String prefix) {
        // A name is unique per prefix and millisecond, for example gallery_<millis>.jpg.
        return new File(TempFileHelper.getTempFolder(), prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    public static Intent createCameraIntent(Uri output) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** Decodes the image, turns it upright, scales it to fit maxWidth x maxHeight and writes it back as JPEG. */
    public static void processCameraResult(File file, int maxWidth, int maxHeight, int quality) throws IOException {
        // The rotation is read before the file is overwritten. Bitmap.compress writes no EXIF
        // data, so the rotation has to be applied to the pixels.
        int rotation = getImageRotation(file.getAbsolutePath());
        Bitmap bmp = decodeSampledBitmapFromStream(() -> new FileInputStream(file), maxWidth, maxHeight);
        boolean turned = rotation == 90 || rotation == 270;
        // At 90 or 270 degrees, width and height swap so the fit is checked on the upright size. A
        // 1000x750 bitmap rotated by 90 gives scale min(1, 900/750, 600/1000) = 0.6, which is
        // 450x600.
        int width = turned ? bmp.getHeight() : bmp.getWidth();
        int height = turned ? bmp.getWidth() : bmp.getHeight();
        // Capped at 1 so that small images are never enlarged.
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        compressToFile(bmp, file, quality);
    }

    public static int getImageRotation(String path) throws IOException {
        // Yields 0, 90, 180 or 270, and 0 when there is no orientation tag.
        return new ExifInterface(path).getRotationDegrees();
    }

    /** Reads the size first, then decodes with the largest power-of-two sample size that keeps at least reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmapFromStream(StreamProvider provider, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = provider.open()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // The sample size doubles while the halved size still covers the request. With no
        // rotation, a 4000x3000 image against 900x600 stops at 4 and decodes to 1000x750, which
        // the caller then scales by 0.8 to 800x600.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        try (InputStream in = provider.open()) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static void compressToFile(Bitmap bmp, File file, int quality) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
