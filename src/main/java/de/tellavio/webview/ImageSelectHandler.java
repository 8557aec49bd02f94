package de.tellavio.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.utils.CameraHelper;
import de.lorvenix.gba.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The Image handler accepts urls like 'imgselect://?someid'.
 */

public class ImageSelectHandler implements ISpecialUrlHander {

    public static final String PREFIX = "imgselect://";
    Activity activity;
    GbaApplication app;
    private WebView caller;
    /**
     * Content URI of the cache file the camera writes to. doImageSelect creates a new one on each
     * call, and processResult's camera branch reads it.
     */
    private Uri outputFileUri;
    /**
     * The id from the last handled URL, echoed back to the page by processCroppedResult. A later
     * call to handle replaces it.
     */
    String lastImageId;
    // set while handle waits for the camera permission (9765), which other requests ask for too
    private boolean cameraPermissionRequested;

    public void setContext(Activity context, WebView caller) {
        this.activity = context;
        app = (GbaApplication) context.getApplicationContext();
        this.caller = caller;
        // Checking first means repeated setContext calls register this handler only once.
        if (!app.getEventBus().isRegistered(this))
            app.getEventBus().register(this);
    }

    @Override
    public boolean handle(String url) {
        lastImageId = StringUtils.removeStart(url, PREFIX);
        List<String> perms = new ArrayList<>();
        perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        // From API 33 on, the storage permission is dropped from the list, so only CAMERA is
        // checked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2){
            perms.clear();
        }
        perms.add(Manifest.permission.CAMERA);

        // need camera and storage permission
        if (EasyPermissions.hasPermissions(activity, perms.toArray(new String[0]))) {
            doImageSelect();

        } else {
            cameraPermissionRequested = true;
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.resourceuploadfragment_camera_rationale), 9765, perms.toArray(new String[0]));

        }
        // Returns false whether the chooser opens right away or only after the permission is
        // granted.
        return false;
    }

    public void onEventMainThread(TellavioWebViewBridge.CameraAccessGrantedEvent event) {
        // Other permission requests raise the same grant event, so the flag limits the reaction to
        // a request made by handle. Clearing it means one grant starts one selection. After
        // unregistering, later grants reach this handler only once setContext registers it again.
        if (!cameraPermissionRequested)
            return;
        cameraPermissionRequested = false;
        doImageSelect();
        app.getEventBus().unregister(this);
    }

    private void doImageSelect() {
        app.setActivityStarted(true);
        // Determine Uri of camera image to save.
        File f = new File(activity.getCacheDir(), UUID.randomUUID().toString() + ".jpg");
        outputFileUri = FileProvider.getUriForFile(
                activity,
                app.getPackageName() + ".fileprovider",
                f);
        // Gallery.
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");

        // Camera.
        final Intent cameraIntent = CameraHelper.createCameraIntent(outputFileUri);

        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.setType("image/*");

        // The chooser wraps GET_CONTENT and adds the camera and gallery as initial intents, so the
        // user picks one source. Its result comes back under request code 6543.
        Intent pickIntent = new Intent(Intent.ACTION_CHOOSER);
        pickIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
        pickIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent, galleryIntent});
        pickIntent.putExtra(Intent.EXTRA_TITLE, "Bildquelle auswählen");


        activity.startActivityForResult(pickIntent, 6543);
    }

    @Override
    public void processResult(Intent data) {
        // Three cases are handled. Clip data crops only its first item, at up to 2000×2000. A
        // plain data URI crops at 1000×1000 with the default quality. Everything else is treated
        // as a camera capture.
        if (data != null && data.getClipData() != null) {

            ClipData clipData = data.getClipData();

            if (clipData.getItemCount() > 0) {
                CropImage.activity(clipData.getItemAt(0).getUri())
                        .setOutputCompressQuality(95)
                        .setRequestedSize(2000, 2000)
                        .setActivityTitle("Bild anpassen")
                        .setAllowRotation(true)
                        .start(activity);
            }

        } else if (data != null && data.getClipData() == null && data.getDataString() != null) {
            // the selected one

            if (data.getDataString() != null) {
                CropImage.activity(data.getData())
                        .setRequestedSize(1000, 1000)
                        .setActivityTitle("Bild anpassen")
                        .setAllowRotation(true)
                        .start(activity);
            }

        } else {
            // camera

            try {
                // When no output URI exists, the thumbnail bitmap in the "data" extra is inserted
                // into MediaStore and its URI is cropped instead. Any failure, such as missing
                // extras, is logged and no crop starts.
                if (outputFileUri == null) {

                    Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), imageBitmap, "Title", null);
                    outputFileUri = Uri.parse(path);
                }

                CropImage.activity(outputFileUri)
                        .setOutputCompressQuality(95)
                        .setRequestedSize(1000, 1000)
                        .setActivityTitle("Bild anpassen")
                        .setAllowRotation(true)
                        .start(activity);
            } catch (Throwable e) {
                Log.e("IMAGE", "error obtaining image data", e);
            }
        }
    }

    public void processCroppedResult(CropImage.ActivityResult result) {

        final ContentResolver cr = app.getContentResolver();
        // try-with-resources closes the stream. Any read or encoding failure is logged, and the
        // page then gets no callback.
        try (InputStream is = cr.openInputStream(result.getUri())) {
            byte[] imageBytes = IOUtils.toByteArray(is);
            String base64EnocdedImageBytes = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            // the id as the page wrote it, escaped so that it stays inside the JavaScript string literal (loadUrl percent-decodes)
            String id = Uri.decode(lastImageId).replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("%", "%25");

            // notify web via javascript
            caller.loadUrl("javascript:onImageResult('" + id + "', '" + base64EnocdedImageBytes + "')");

        } catch (Exception e) {
            Log.e("SpecialUrlHandler", "Error:", e);
        }
    }
}
