package de.lorvenix.gba.utils;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.theartofdev.edmodo.cropper.CropImage;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.WebViewContainer;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.tellavio.webview.ISpecialUrlHander;
import de.tellavio.webview.ImageSelectHandler;

import java.util.HashMap;
import java.util.Map;

/** Routes special URLs of the web pages; only imgselect:// has a handler, one that is reused and gets the activity results it started. */
public class SpecialUrlHandler {
    public static String lastQRActivator;

    private static ImageSelectHandler activeHandler;

    public static ISpecialUrlHander getHandlerFor(Activity activity, WebView webView, String url) {
        if (!url.startsWith(ImageSelectHandler.PREFIX))
            return null;
        if (activeHandler == null)
            activeHandler = new ImageSelectHandler();
        activeHandler.setContext(activity, webView);
        return activeHandler;
    }

    public static boolean canHandle(String url) {
        return false;
    }

    public static boolean handle(String url, String title, Activity activity, WebView webView, WebViewContainer container) {
        return false;
    }

    public static void processSelectedImageResult(Intent data) {
        activeHandler.processResult(data);
    }

    public static void processCameraResult(Intent data) {
        activeHandler.processResult(data);
    }

    /** The crop result goes to the active image select handler (imgselect:// or the bridge's openImagePicker). */
    public static void processCameraResult(GbaApplication app, CropImage.ActivityResult result) {
        if (activeHandler != null)
            activeHandler.processCroppedResult(result);
    }

    /** There is no chat screen: the chat's route is selected as a component with the channel as argument. */
    public static void openChatActivity(Activity activity, String route, String channelId) {
        Map<String, Object> args = new HashMap<>();
        args.put("channelId", channelId);
        ((GbaApplication) activity.getApplicationContext()).getEventBus().post(new SelectComponentEvent(route, args));
    }
}
