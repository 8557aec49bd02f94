/*
 * Bridges a WebView page to the device camera, the gallery pickers and file uploads. The page
 * calls openCameraPicker or openMediaPicker with JSON options, which are kept in lastOptions and
 * later set image scaling and compression. Results arrive through the application's event bus or
 * through onMediaPickerResult. Each picked item is copied to a temp file, turned into a map with a
 * base64 preview, and sent back as a 'mediaPicked' window event. uploadFiles PUTs those temp files
 * by name to the given URLs and reports the outcome as an 'uploadFilesCompleted' event. setContext
 * must run first, since the pickers, dialogs and event dispatches use the stored activity and
 * WebView.
 */
package de.tellavio.webview;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.google.gson.GsonBuilder;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.VideoUtils;
import de.lorvenix.gba.utils.CameraHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class MediaUploadHandler {
    private final GbaApplication application;
    private Activity activity;
    private WebView caller;

    /**
     * Options from the latest openCameraPicker or openMediaPicker call; later image and preview
     * steps read their sizes and compression from here, so a result is processed with the options
     * of the most recent request.
     */
    private MediaPickerOptions lastOptions;

    /**
     * Temp file the camera writes into; startCameraIntent sets it and the camera result event
     * reads it back.
     */
    private File lastImageFile;

    // set while openCameraPicker waits for the camera permission (9765), which other requests ask for too
    private boolean cameraPermissionRequested;

    public MediaUploadHandler(GbaApplication application) {
        this.application = application;
    }

    /**
     * Stores the activity and WebView that results go to, and registers this object on the event
     * bus once; the isRegistered check means a repeat call only swaps the activity and WebView.
     */
    public void setContext(Activity context, WebView caller) {
        this.activity = context;
        this.caller = caller;

        if(!this.application.getEventBus().isRegistered(this))
        {
            this.application.getEventBus().register(this);
        }
    }

    /**
     * Parses the JSON options, then either starts the camera at once if the permissions are held,
     * or asks for them and waits for CameraAccessGrantedEvent.
     */
    public void openCameraPicker(String options) {

        lastOptions = new GsonBuilder().create().fromJson(options, MediaPickerOptions.class);

        List<String> permissions = new ArrayList<String>() {{
            add(Manifest.permission.CAMERA);
        }};

        // Below API 33 the storage write permission is requested along with the camera; from 33 on
        // only the camera is checked.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU)
        {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (EasyPermissions.hasPermissions(activity,
                permissions.toArray(new String[0]))) {
            startCameraIntent();
        } else {
            cameraPermissionRequested = true;
            EasyPermissions.requestPermissions(activity,
                    activity.getString(R.string.resourceuploadfragment_camera_rationale),
                    9765, permissions.toArray(new String[0]));
        }
    }

    /**
     * Creates a fresh .jpg temp file and exposes it through the FileProvider authority
     * '<package>.fileprovider' so the camera app can write to it. It then launches the capture
     * with request code 2448; the result arrives later as CameeraResultAvailableEvent.
     */
    private void startCameraIntent() {
        lastImageFile = TempFileHelper.getTempFile(".jpg");
        Uri outputUri = FileProvider.getUriForFile(activity, application.getPackageName() + ".fileprovider",
                lastImageFile);
        Intent cameraIntent =
                CameraHelper.createCameraIntent(
                        outputUri);
        // Sets the application's activity-started flag before leaving for the camera, as
        // onShowFileChooser also does.
        application.setActivityStarted(true);
        activity.startActivityForResult(
                cameraIntent,
                2448);
    }

    /**
     * Starts the camera only if this handler made the pending request, then clears the flag so a
     * repeated grant event doesn't open it twice.
     */
    public void onEventMainThread(TellavioWebViewBridge.CameraAccessGrantedEvent evt)
    {
        if (!cameraPermissionRequested)
            return;
        cameraPermissionRequested = false;
        startCameraIntent();
    }

    /**
     * Turns the photo in lastImageFile into a one-item list and dispatches it; this depends on
     * startCameraIntent having set lastImageFile for the current capture.
     */
    public void onEventMainThread(TellavioWebViewBridge.CameeraResultAvailableEvent evt) {
        try {
            Map mediaEntry = createImageResultEntryFromImageFile(lastImageFile, "image/jpeg");
            List<Map> mediaList = new ArrayList<Map>();
            mediaList.add(mediaEntry);
            String javascriptResult = new GsonBuilder().create().toJson(mediaList);
            // The JSON array becomes the detail of a window 'mediaPicked' CustomEvent, so the page
            // gets the same shape as from the gallery pickers.
            caller.loadUrl("javascript:window.dispatchEvent(new CustomEvent('mediaPicked',{detail: " + javascriptResult + "}))");
        } catch (Exception e) {
        }
    }

    /**
     * Gallery intent limited to local images, with multi-select enabled only when the limit is
     * above 1; its result comes back under request code 2336.
     */
    private void startImagePickerViaLegacyIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        if (lastOptions.limit > 1)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent,
                2336);
    }

    /**
     * Chooses the picker by API level and requested types. Below API 33, a single type containing
     * 'image' goes to the image-only intent, and anything else goes to an untyped GET_CONTENT with
     * VIDEO_PICKER_RESULT. From 33 on, the system photo picker is used with MEDIA_PICKER_RESULT.
     */
    public void openMediaPicker(String options) {
        lastOptions = new GsonBuilder().create().fromJson(options, MediaPickerOptions.class);

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (lastOptions.types.size() == 1 && lastOptions.types.get(0).toString().contains("image")) {
                startImagePickerViaLegacyIntent();
                return;
            }

            // No setType here, so the chooser is not narrowed to one media kind; results are
            // sorted later by their content type.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            if (lastOptions.limit > 1)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            activity.startActivityForResult(intent,
                    WebViewJavascriptInterface.VIDEO_PICKER_RESULT);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            if (lastOptions.types.size() == 1 && lastOptions.types.get(0).toString().contains("video"))
                intent.setType("video/*");
            if (lastOptions.types.size() == 1 && lastOptions.types.get(0).toString().contains("image"))
                intent.setType("image/*");
            // The max-count extra is set only for limits above 1; a limit of 0 or 1 leaves the
            // picker in single-pick mode.
            if (lastOptions.limit > 1)
                intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, lastOptions.limit);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            activity.startActivityForResult(intent,
                    WebViewJavascriptInterface.MEDIA_PICKER_RESULT);
        }
    }

    /**
     * Handles photo-picker results. Each clip item is copied through the ContentResolver into a
     * temp file with a .jpg or .mp4 suffix chosen from its MIME type and turned into a result map,
     * and the whole list is dispatched at once. Items whose type can't be resolved, or is neither
     * image nor video, are left out. Copy or decode errors propagate to the caller.
     */
    public void onMediaPickerResult(Intent data) throws Exception {
        // the photo picker returns a single pick as data, without clip data
        if (data.getClipData() == null) {
            handleLegacyIntentResult(data);
            return;
        }
        int targetWidth = lastOptions.imageOptions.width;
        int targetHeight = lastOptions.imageOptions.height;
        List<Map> mediaList = new ArrayList<Map>();
        ContentResolver cr = application.getContentResolver();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                final Uri selectedMediaUri = data.getClipData().getItemAt(i).getUri();
                String type = cr.getType(selectedMediaUri);
                if (type == null)
                    continue;
                if (type.startsWith("image")) {
                    File targetFile = TempFileHelper.getTempFile(".jpg");
                    FileUtils.copyInputStreamToFile(cr.openInputStream(selectedMediaUri), targetFile);
                    mediaList.add(createImageResultEntryFromImageFile(targetFile, type));
                }
                if (type.startsWith("video")) {
                    File targetFile = TempFileHelper.getTempFile(".mp4");
                    FileUtils.copyInputStreamToFile(cr.openInputStream(selectedMediaUri), targetFile);
                    mediaList.add(createVideResultEntryFromVideoFile(targetFile, type, selectedMediaUri));
                }
            }
        }
        String javascriptResult = new GsonBuilder().create().toJson(mediaList);
        caller.loadUrl("javascript:window.dispatchEvent(new CustomEvent('mediaPicked',{detail: " + javascriptResult + "}))");
    }

    /**
     * Normalises an image in place. It reads the rotation from the file through CameraHelper and
     * decodes a bitmap sampled toward the option width and height. It rotates the bitmap if
     * needed, then overwrites the same file with the compressed result. The returned map describes
     * that rewritten file.
     */
    private Map createImageResultEntryFromImageFile(File orientatedImage, String type) throws Exception {
        CameraHelper.StreamProvider provider = () -> FileUtils.openInputStream(orientatedImage);
        int rotation = CameraHelper.getImageRotation(orientatedImage.getAbsolutePath());
        Bitmap bmp = CameraHelper.decodeSampledBitmapFromStream(provider, lastOptions.imageOptions.width, lastOptions.imageOptions.height);
        // Only a nonzero rotation builds a new bitmap. The rotated copy replaces bmp, so the
        // reported width and height are the turned ones: a 1200x900 bitmap rotated by 90 reports
        // 900x1200.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(rotation);
            bmp =
                    Bitmap.createBitmap(
                            bmp,
                            0,
                            0,
                            bmp.getWidth(),
                            bmp.getHeight(),
                            matrix,
                            true);
        }
        CameraHelper.compressToFile(bmp, orientatedImage, lastOptions.imageOptions.compression);
        Map mediaEntry = new HashMap();
        // url and filename are the bare file name, which the page can pass back to uploadFiles as
        // fileUrl to be resolved inside the temp folder.
        mediaEntry.put("url", orientatedImage.getName());
        mediaEntry.put("mimeType", type);
        // Base64 without line breaks of the rewritten file, used as the preview and, only when
        // requestContent is set, also as the content.
        String encoded = Base64.encodeToString(FileUtils.readFileToByteArray(orientatedImage), Base64.NO_WRAP);
        mediaEntry.put("previewImage", encoded);
        if (lastOptions.imageOptions.requestContent)
            mediaEntry.put("content", encoded);
        mediaEntry.put("previewImage", encoded);
        mediaEntry.put("filename", orientatedImage.getName());
        mediaEntry.put("width", bmp.getWidth());
        mediaEntry.put("height", bmp.getHeight());
        // Size in bytes after recompression, not the size of the original pick.
        mediaEntry.put("contentLength", orientatedImage.length());
        return mediaEntry;
    }

    /**
     * Builds the result map for a copied video. A frame read from the original URI, compressed as
     * JPEG at the option's compression quality, serves as the preview, and the duration is read
     * from the same URI.
     */
    private Map createVideResultEntryFromVideoFile(File targetFile, String type, Uri selectedMediaUri) throws Exception {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(activity, selectedMediaUri);
        Bitmap bmp = mmr.getFrameAtTime();
        mmr.release();

        Map mediaEntry = new HashMap();
        mediaEntry.put("url", targetFile.getName());
        mediaEntry.put("mimeType", type);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, lastOptions.imageOptions.compression, baos);
        mediaEntry.put("previewImage", Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
        mediaEntry.put("filename", targetFile.getName());
        // Integer division by 1000 truncates, so a reported 2500 becomes 2.
        mediaEntry.put("duration", VideoUtils.getDuration(activity, selectedMediaUri) / 1000L);
        // Length of the temp copy, which is not re-encoded.
        mediaEntry.put("contentLength", targetFile.length());
        return mediaEntry;
    }

    /**
     * Event that carries the upload outcome map from the dismiss listener in uploadFiles to the
     * onEventMainThread(MediaUploadCompleted) handler.
     */
    public class MediaUploadCompleted
    {
        private Map uploadResult;

        public MediaUploadCompleted(Map uploadResult) {
            this.uploadResult = uploadResult;
        }
    }

    /**
     * Gson target for the page's picker options: limit is the maximum pick count and types lists
     * the requested MIME kinds.
     */
    public static class MediaPickerOptions {
        public int limit;
        public ImageOptions imageOptions;
        public List<String> types;
    }

    /**
     * Defaults apply when the JSON leaves a key out, because Gson builds the object through its
     * no-argument constructor first. compression is the quality passed to compressToFile and
     * Bitmap.compress.
     */
    public static class ImageOptions {
        public int width = 1200;
        public int height = 900;
        public int compression = 90;
        public boolean requestContent;
    }

    /**
     * Uploads each listed temp file with an HTTP PUT to its uploadUrl while a non-cancelable
     * spinner dialog shows. Every entry needs uploadUrl, fileUrl and resourceId. Each entry ends
     * in either the uploaded or the failed list. When the count of finished entries reaches the
     * list size, the dialog is dismissed and its dismiss listener posts the combined result.
     */
    public void uploadFiles(String uploadData) {
        // Synchronized lists and the AtomicInteger are used because the OkHttp callbacks run off
        // the main thread and may finish concurrently.
        final List<String> failed = Collections.synchronizedList(new ArrayList<>());
        final List<String> uploaded = Collections.synchronizedList(new ArrayList<>());
        List<Map> data = new GsonBuilder().create().fromJson(uploadData, List.class);
        OkHttpClient client = new OkHttpClient.Builder().build();
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.mediaupload_prpgress_label));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Set before any dismiss call below, including the immediate one for an empty list, so a
        // result is posted in every case; an empty list yields empty failed and uploaded lists.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Map uploadResult = new HashMap();
                uploadResult.put("failed",failed);
                uploadResult.put("uploaded",uploaded);
                application.getEventBus().post(new MediaUploadCompleted(uploadResult));
            }
        });

        AtomicInteger completed = new AtomicInteger(0);
        if (data.isEmpty())
            progressDialog.dismiss();

        for (Map entry: data)
        {
            String url = entry.get("uploadUrl").toString();
            String path = entry.get("fileUrl").toString();
            String resourceId = entry.get("resourceId").toString();
            File uploadFile = new File(TempFileHelper.getTempFolder(), path);
            // Rejects a fileUrl that resolves outside the temp folder, such as '../other.jpg'; it
            // counts as failed and as finished so the dialog can still close.
            if (!isInsideFolder(new File(TempFileHelper.getTempFolder(), "."), uploadFile)) {
                failed.add(resourceId);
                if (completed.incrementAndGet() == data.size())
                    progressDialog.dismiss();
                continue;
            }
            // The content type comes from the name alone: '.mp4' is sent as video/mp4 and
            // everything else as image/jpg.
            MediaType mediaType = MediaType.parse("image/jpg");
            if (path.endsWith(".mp4"))
                mediaType = MediaType.parse("video/mp4");
            RequestBody requestBody = RequestBody.create(uploadFile, mediaType);
            Request request = new Request.Builder().url(url).put(requestBody).build();
            // enqueue runs the uploads concurrently, and whichever callback finishes last
            // dismisses the dialog. With 3 entries, the callback that raises completed to 3 closes
            // it.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failed.add(resourceId);
                    completed.addAndGet(1);
                    if (completed.intValue() == data.size())
                        progressDialog.dismiss();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    (response.isSuccessful() ? uploaded : failed).add(resourceId);
                    response.close();
                    completed.addAndGet(1);
                    if (completed.intValue() == data.size())
                        progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Compares canonical paths, which resolves '.', '..' and symbolic links first. The separator
     * is appended so that a base of '/tmp/a' does not accept '/tmp/ab/x'. A path that can't be
     * resolved counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles results from the GET_CONTENT intents and single photo-picker picks: multi-select
     * results come as clip data and single ones as data. Each image or video is copied to a temp
     * file and described as in onMediaPickerResult, and other or unknown types are skipped. A
     * single pick of such a type returns without any event, and any error also ends the method
     * without one.
     */
    private void handleLegacyIntentResult(Intent data) {
        ContentResolver cr = application.getContentResolver();
        List<Map> mediaList = new ArrayList<Map>();
        try {
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    final Uri selectedMediaUri = data.getClipData().getItemAt(i).getUri();
                    String type = cr.getType(selectedMediaUri);
                    if (type != null && (type.startsWith("image") || type.startsWith("video"))) {
                        File targetFile = TempFileHelper.getTempFile(type.startsWith("video") ? ".mp4" : ".jpg");
                        FileUtils.copyInputStreamToFile(cr.openInputStream(selectedMediaUri), targetFile);
                        if (type.startsWith("image")) {
                            mediaList.add(createImageResultEntryFromImageFile(targetFile, type));
                        } else if (type.startsWith("video")) {
                            mediaList.add(createVideResultEntryFromVideoFile(targetFile, type, selectedMediaUri));
                        }
                    }
                }
            } else {
                final Uri selectedMediaUri = data.getData();
                String type = cr.getType(selectedMediaUri);
                if (type == null || (!type.startsWith("image") && !type.startsWith("video")))
                    return;
                File targetFile = TempFileHelper.getTempFile(type.startsWith("video") ? ".mp4" : ".jpg");
                FileUtils.copyInputStreamToFile(cr.openInputStream(selectedMediaUri), targetFile);
                if (type.startsWith("image")) {
                    mediaList.add(createImageResultEntryFromImageFile(targetFile, type));
                } else if (type.startsWith("video")) {
                    mediaList.add(createVideResultEntryFromVideoFile(targetFile, type, selectedMediaUri));
                }
            }
            String javascriptResult = new GsonBuilder().create().toJson(mediaList);
            caller.loadUrl("javascript:window.dispatchEvent(new CustomEvent('mediaPicked',{detail: " + javascriptResult + "}))");
        } catch (Throwable t) {
        }
    }

    /**
     * Both legacy picker results share one handler, since it sorts items by content type rather
     * than by request.
     */
    public void onEventMainThread(TellavioWebViewBridge.VideoPickerResultAvailableEvent evt) {
        handleLegacyIntentResult(evt.result);
    }

    public void onEventMainThread(TellavioWebViewBridge.ImagePickerResultAvailableEvent evt) {
        handleLegacyIntentResult(evt.result);
    }

    /**
     * Sends the failed and uploaded resource id lists as the detail of a window
     * 'uploadFilesCompleted' event.
     */
    public void onEventMainThread(MediaUploadCompleted evt)
    {
        String javascriptResult = new GsonBuilder().create().toJson(evt.uploadResult);
        caller.loadUrl("javascript:window.dispatchEvent(new CustomEvent('uploadFilesCompleted',{detail: " + javascriptResult + "}))");
    }
}
