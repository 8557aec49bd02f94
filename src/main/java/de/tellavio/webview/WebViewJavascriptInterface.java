/*
 * Exposes native device features to the page shown in a WebView: methods marked
 * @JavascriptInterface are called from JavaScript and either act at once (open URLs, queue
 * downloads, navigate) or launch an activity or a permission request. Results come back along two
 * paths: the process and result methods take the Intent of an activity result, and the event bus
 * delivers location and scan results to the onEventMainThread handlers. Each result becomes a
 * JavaScript call or CustomEvent that loadUrl injects into the WebView. One shared instance is
 * rebound by getInstance to the current activity and WebView. Fields such as lastfile,
 * lastImageId, filePathCallback and codeScanCallbackVersion carry state from the call that starts
 * an action to the handler of its result, so the starting call must come first.
 */
package de.tellavio.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.FileProvider;

import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.theartofdev.edmodo.cropper.CropImage;

import de.tellavio.DialogClickCallback;
import de.tellavio.DialogHelper;
import de.lorvenix.R;
import de.lorvenix.gba.Build;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.component.bonusbooklet.CaptureActivityPortrait;
import de.lorvenix.gba.component.itemtracker.GoogleMapsBasedItemTrackerFragment;
import de.lorvenix.gba.event.LocationUpdateEvent;
import de.lorvenix.gba.event.OpenUrlInternalEvent;
import de.lorvenix.gba.event.RequestLocationEvent;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.event.StopLocationTrackingEvent;
import de.lorvenix.gba.utils.CameraHelper;
import de.lorvenix.gba.utils.SpecialUrlHandler;
import de.lorvenix.gba.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Interface that can be called from JavaScript
 */
public class WebViewJavascriptInterface implements TellavioWebViewBridge {

    /**
     * Request codes passed to startActivityForResult so a returned result can be matched to its
     * launcher: FILE_CHOOSER_RESULT pairs with showFileChooser, CAMERA_RESULT with takePicture and
     * FILE_ATTACHMENT_PICKER_RESULT with openAttachmentPicker.
     */
    public final static int FILE_CHOOSER_RESULT = 2333;
    public final static int CAMERA_RESULT = 8111;
    public static final int FILE_ATTACHMENT_PICKER_RESULT = 2334;
    public static final int VIDEO_PICKER_RESULT = 2335;
    public static final int MEDIA_PICKER_RESULT = 2337;

    /**
     * Shared instance created lazily by getInstance; it holds references to an Activity and a
     * WebView, which is why the static-field lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public static WebViewJavascriptInterface instance;


    /**
     * Replaced on every getInstance call, so these point at the most recently supplied activity,
     * WebView and application.
     */
    private Activity activity;
    private WebView caller;
    private GbaApplication application;

    /**
     * Set by showFileChooser and answered by processFileChooserResult, so it must be set before a
     * chooser result arrives.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Scope from the last openImagePicker call; processCameraResult passes it as the first
     * argument of onImageResult.
     */
    private String lastImageId;
    /**
     * Chooses the callback form in the scan result handler: 1 calls onScanResult, 2 dispatches a
     * qr-code-scanned event; whichever scanner method ran last decides.
     */
    private int codeScanCallbackVersion = 1;

    /**
     * Image file created by takePicture and read back by processCameraResult.
     */
    private File lastfile;

    Integer userScaleHeight = 900, userScaleWidth = 1200;

    /**
     * Creates the instance on first use and rebinds it on every call, so a later caller replaces
     * the activity and WebView that results are delivered to.
     */
    public static WebViewJavascriptInterface getInstance(GbaApplication application, final Activity activity, final WebView caller) {
        if (instance == null) {
            instance = new WebViewJavascriptInterface();
        }
        instance.setContext(application, activity, caller);
        return instance;
    }

    public void setContext(GbaApplication application, final Activity activity, final WebView caller) {
        this.activity = activity;
        this.caller = caller;
        this.application = application;

        // Registering only once keeps each event from reaching the handlers twice when getInstance
        // is called again.
        if(!application.getEventBus().isRegistered(this)){
            application.getEventBus().register(this);
        }
        // Hands the same activity and WebView to the media upload handler so its pickers report to
        // the current page.
        application.getMediaUploadHandler().setContext(activity, caller);
    }

    @Override
    @JavascriptInterface
    public int version() {
        return Build.VERSION_NUMBER;
    }

    @Override
    @JavascriptInterface
    public void requestLocation() {
        // Both fine and coarse location must already be granted; otherwise only a permission
        // request is started and no location is requested.
        if (EasyPermissions.hasPermissions(this.activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            application.getEventBus().post(new RequestLocationEvent(true));
        } else {
            EasyPermissions.requestPermissions(this.activity, "Um den aktuellen Standort zu übertragen, wird Zugriff auf den Standort benötigt", 9865, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }

    }

    /**
     * Delivered by the event bus; the page gets a locationDetermined CustomEvent whose detail is
     * Gson JSON such as {"geoLat":52.5,"geoLng":13.4}.
     */
    public void onEventMainThread(LocationUpdateEvent event) {
        Map<String, Double> result = new HashMap<>();
        result.put("geoLat", event.location.getLatitude());
        result.put("geoLng", event.location.getLongitude());
        GsonBuilder builder = new GsonBuilder();
        String json = builder.create().toJson(result);
        this.caller.loadUrl("javascript:window.dispatchEvent(new CustomEvent('locationDetermined',{detail: " + json + "}))");
        // Tracking is stopped after this fix unless the map fragment has flagged that it is still
        // listening for updates.
        if (!GoogleMapsBasedItemTrackerFragment.listeningToLocationUpdates) {
            application.getEventBus().post(new StopLocationTrackingEvent());
        }
    }

    @JavascriptInterface
    public void takePicture(String callbackmethod) {
        // Camera and storage permissions are both required; the file is created first so its
        // content URI, from the FileProvider authority package name plus .fileprovider, can be
        // given to the camera as the output target.
        if (EasyPermissions.hasPermissions(this.activity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            this.lastfile = CameraHelper.createImageFile("webview");
            Uri savedUri = FileProvider.getUriForFile(this.activity, application.getPackageName() + ".fileprovider", this.lastfile);
            Intent photo = CameraHelper.createCameraIntent(savedUri);
            application.setActivityStarted(true);
            activity.startActivityForResult(photo, CAMERA_RESULT);
        } else {
            EasyPermissions.requestPermissions(this.activity, activity.getString(R.string.resourceuploadfragment_camera_rationale), 9765, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @JavascriptInterface
    public void openUrl(String urlstring, boolean external) {
        // Empty URLs are ignored; external ones open in a Custom Tab, all others are posted to the
        // event bus for in-app handling.
        if (StringUtils.isEmpty(urlstring)) return;
        if (external) {
            application.setActivityStarted(true);
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(this.activity, Uri.parse(urlstring));
        } else {
            application.getEventBus().post(new OpenUrlInternalEvent(urlstring));
        }
    }

    @JavascriptInterface
    public void openImagePicker() {
        // Without an argument the scope defaults to chat.
        openImagePicker("chat");
    }

    @JavascriptInterface
    public void openImagePicker(String scope) {
        // The scope is stored both here and on the image select handler, so the camera path and
        // the crop path report under the same id.
        lastImageId = scope;
        if (EasyPermissions.hasPermissions(this.activity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            application.setActivityStarted(true);
            // the crop result reaches the page through an image select handler under this scope
            ImageSelectHandler cropTarget = (ImageSelectHandler) SpecialUrlHandler.getHandlerFor(activity, caller, ImageSelectHandler.PREFIX);
            cropTarget.lastImageId = scope;
            CropImage.startPickImageActivity(this.activity);
        } else {
            EasyPermissions.requestPermissions(this.activity, activity.getString(R.string.resourceuploadfragment_camera_rationale), 9765, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @JavascriptInterface
    @Override
    public void openMediaPicker(String options) {
        application.getMediaUploadHandler().openMediaPicker(options);
    }

    @JavascriptInterface
    @Override
    public void openCameraPicker(String options) {
        application.getMediaUploadHandler().openCameraPicker(options);
    }

    @JavascriptInterface
    public void uploadFiles(String uploadInfo) {
        application.getMediaUploadHandler().uploadFiles(uploadInfo);
    }

    @JavascriptInterface
    public void restartApp(String componentId) {
        // The splash screen is started in a new task; a non-empty componentId is forwarded as an
        // extra.
        Intent i = new Intent(this.activity, SplashScreen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (StringUtils.isNotEmpty(componentId)) {
            i.putExtra("componentId", componentId);
        }
        this.activity.startActivity(i);
    }

    public void onMediaPickerResult(final Intent data) throws Exception {
        application.getMediaUploadHandler().onMediaPickerResult(data);
    }

    @JavascriptInterface
    public void openAttachmentPicker() {
        Intent chooseFile;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("*/*");
        // Any MIME type is accepted; the result comes back with FILE_ATTACHMENT_PICKER_RESULT.
        activity.startActivityForResult(chooseFile, FILE_ATTACHMENT_PICKER_RESULT);
    }

    public void processAttachmentPickerResult(final Intent data)  {
        try {
            application.getContentResolver().openInputStream(data.getData()).close();
        }
        catch(Throwable t){
            Log.e("Fehler", t.getMessage());
        }
    }

    @JavascriptInterface
    public void openCodeScanner() {

        IntentIntegrator scanIntegrator = new IntentIntegrator(activity);
        // use ZXING to scan the qr code
        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        scanIntegrator.setPrompt("");
        scanIntegrator.setBeepEnabled(true);
        SpecialUrlHandler.lastQRActivator = null;
        // Resetting to 1 here makes this scan report through onScanResult, even if
        // openCodeScannerV2 ran before.
        codeScanCallbackVersion = 1;
        scanIntegrator.initiateScan();
    }

    @JavascriptInterface
    public void openCodeScannerV2() {
        IntentIntegrator scanIntegrator = new IntentIntegrator(activity);
        // use ZXING to scan the qr code
        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        // Uses the portrait capture activity, and version 2 makes the result arrive as a
        // qr-code-scanned event.
        scanIntegrator.setCaptureActivity(CaptureActivityPortrait.class);
        scanIntegrator.setBeepEnabled(true);
        SpecialUrlHandler.lastQRActivator = null;
        codeScanCallbackVersion = 2;
        scanIntegrator.initiateScan();
    }

    /**
     * Receives the ZXing scan result from the event bus. Example: the text it's 50% becomes it\'s
     * 50%25, which after decoding reads it's 50% inside the quoted literal.
     */
    public void onEventMainThread(IntentResult intentResult) {
        // escape the scanned text so it stays inside the JavaScript string literal, also after loadUrl's percent-decoding
        String resultText = intentResult.getContents()
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\r", "\\r")
                .replace("\n", "\\n")
                .replace("%", "%25");
        // Version 1 also passes the barcode format name as the first argument.
        if (codeScanCallbackVersion == 1) {
            this.caller.loadUrl("javascript:onScanResult('" + intentResult.getFormatName() + "', '" + resultText + "')");
        } else {
            this.caller.loadUrl("javascript:window.dispatchEvent(new CustomEvent('qr-code-scanned',{detail:'" + resultText + "'}))");
        }
    }

    /**
     * Requires takePicture to have created lastfile; the reduced file is Base64-encoded and passed
     * with lastImageId to onImageResult.
     */
    public void processCameraResult(Intent data) {
        try {
            // convert the image to a lower size before passing it to the page
            CameraHelper.processCameraResult(this.lastfile, 900, 600, 90);
            String base64 = Base64.encodeToString(FileUtils.readFileToByteArray(this.lastfile), Base64.DEFAULT);
            this.caller.loadUrl("javascript:onImageResult('" + lastImageId + "', '" + base64 + "')");
        } catch (Exception e) {

        }
    }

    /**
     * Takes the WebView's file chooser callback and opens the document picker limited to the
     * page's accept types, with multiple selection allowed.
     */
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        this.filePathCallback = filePathCallback;
        Intent intent;
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra( Intent.EXTRA_MIME_TYPES, fileChooserParams.getAcceptTypes() );
        intent.putExtra( Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, FILE_CHOOSER_RESULT);
    }

    /**
     * A null intent reports cancellation by passing null; a single pick arrives in getData and a
     * multiple pick in the clip data, so three selected files give an array of three URIs.
     */
    public void processFileChooserResult(Intent intent){
        if (intent == null) {
            filePathCallback.onReceiveValue(null);
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                Uri[] dataUris = new Uri[1];
                dataUris[0] = uri;
                filePathCallback.onReceiveValue(dataUris);
            } else {
                ClipData clipData = intent.getClipData();
                Uri[] dataUris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    dataUris[i] = item.getUri();
                }
                filePathCallback.onReceiveValue(dataUris);
            }
        }
    }



    @JavascriptInterface
    public void checkPasteboard() {
        ClipboardManager clipMan = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipMan.hasPrimaryClip();
    }

    /**
     * params is a JSON object that Gson parses into a map. ChatChannel reads its channelId,
     * Application forwards the whole map with the route, and every other type, Profile included,
     * posts only the route.
     */
    @JavascriptInterface
    public void navigate(String route, String params, String type) {
        GsonBuilder builder = new GsonBuilder();
        Map<String, Object> pars = builder.create().fromJson(params, Map.class);

        if("ChatChannel".equals(type)){
            String channelId = (String)pars.get("channelId");
            SpecialUrlHandler.openChatActivity(activity, route, channelId);
        }else if("Application".equals(type)){
            final SelectComponentEvent selectComponentEvent = new SelectComponentEvent(route, pars);
            application.getEventBus().post(selectComponentEvent);

        }else if("Profile".equals(type)){
            final SelectComponentEvent selectComponentEvent = new SelectComponentEvent(route);
            application.getEventBus().post(selectComponentEvent);
        }else{
            final SelectComponentEvent selectComponentEvent = new SelectComponentEvent(route);
            application.getEventBus().post(selectComponentEvent);
        }
    }

    /**
     * json is a JSON array of objects with filename, contentType and url; each entry is queued
     * with the system DownloadManager into the public Downloads directory, and one confirmation
     * dialog follows the loop however many entries were queued.
     */
    @JavascriptInterface
    public void downloadFiles(String json){

        GsonBuilder builder = new GsonBuilder();
        List<Map<String, Object>> pars = builder.create().fromJson(json, List.class);

        for(Map<String, Object> download:pars){
            String filename = (String)download.get("filename");
            String type = (String)download.get("contentType");
            Uri uri = Uri.parse((String) download.get("url"));

            // A name that resolves outside the Downloads directory, such as ../x.pdf, is logged
            // and skipped.
            if (filename != null && !isInsideDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename)) {
                Log.e("Fehler", "Invalid download file name: " + filename);
                continue;
            }

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            request.setMimeType(type);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        }
        new DialogHelper().showSingle(activity,
                activity.getString(R.string.teamshare_dowload_title),
                R.drawable.download_48dp_black,
                activity.getString(R.string.teamshare_dowload_hint),
                activity.getString(R.string.default_ok),
                dialog -> dialog.dismiss());
    }

    /**
     * Both paths are made canonical so .. segments and links are resolved before comparing. With
     * base /sdcard/Download, a.pdf gives /sdcard/Download/a.pdf and passes, while ../a.pdf gives
     * /sdcard/a.pdf and fails; the added separator keeps a sibling such as /sdcard/Downloads from
     * matching. Any IOException rejects the name.
     */
    private static boolean isInsideDirectory(File base, String name) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, name).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lets the page tell which native bridge it runs in; this one always answers Android.
     */
    @Override
    @JavascriptInterface
    public boolean isNativeAndroid() {
        return true;
    }

    @Override
    @JavascriptInterface
    public boolean isNativeIOS() {
        return false;
    }
}
