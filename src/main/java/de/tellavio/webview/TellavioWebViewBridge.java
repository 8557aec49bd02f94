/*
 * Declares what a WebView bridge offers: a version number, a location request, media and camera
 * pickers that take an options string, and two platform checks. The nested classes are event
 * types. The two access events carry nothing, and the three result events keep the Intent given to
 * their constructor in a public, mutable field.
 */
package de.tellavio.webview;

import android.content.Intent;

public interface TellavioWebViewBridge {
    int version();

    void requestLocation();

    void openMediaPicker(String options);

    void openCameraPicker(String options);

    boolean isNativeAndroid();

    boolean isNativeIOS();

    class ExtStorageAccessGrantedEvent {
    }

    class CameraAccessGrantedEvent {
    }

    class ImagePickerResultAvailableEvent {
        public Intent result;

        public ImagePickerResultAvailableEvent(Intent result) {
            this.result = result;
        }
    }

    class VideoPickerResultAvailableEvent {
        public Intent result;

        public VideoPickerResultAvailableEvent(Intent result) {
            this.result = result;
        }
    }

    class CameeraResultAvailableEvent {
        public Intent result;

        public CameeraResultAvailableEvent(Intent result) {
            this.result = result;
        }
    }
}
