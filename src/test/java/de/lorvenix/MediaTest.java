package de.lorvenix;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.tellavio.webview.TempFileHelper;
import de.tellavio.webview.WebViewJavascriptInterface;

import java.io.File;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

public class MediaTest extends PageRun {
    JsonObject entry(int i) {
        // This returns the i-th object of the 'mediaPicked' detail array.
        return detail("mediaPicked").getAsJsonArray().get(i).getAsJsonObject();
    }

    String size(int i) {
        // Numeric JSON elements print without quotes, so a 600 by 450 entry gives "600x450".
        return entry(i).get("width") + "x" + entry(i).get("height");
    }

    /** One or several picked images (upright, scaled), videos and a camera picture -> 'mediaPicked'. */
    @Test
    public void pickedMedia() throws Exception {
        openKalender();
        js.openMediaPicker("{limit:1,types:['image'],imageOptions:{width:600,height:450,requestContent:true}}");
        result(started(WebViewJavascriptInterface.MEDIA_PICKER_RESULT), new Intent().setData(provided("a.jpg", jpeg(2400, 1800))));
        // The source is 2400x1800 and the box is 600x450, so the expected size is the source
        // divided by 4. The later cases, 300x400 from 600x800 and 800x600 from 1600x1200, are
        // divided by 2, and each result keeps both sides at least as large as the requested box.
        assertEquals("600x450", size(0));
        // With requestContent set, the content is present and equal to the preview image.
        assertEquals(entry(0).get("previewImage"), entry(0).get("content"));

        var turned = new File(main.getCacheDir(), "t.jpg");
        FileUtils.writeByteArrayToFile(turned, jpeg(800, 600));
        var exif = new ExifInterface(turned);
        // In the EXIF standard, orientation 6 means the picture must be rotated 90°, so the
        // upright picture is 600x800 and is expected back as 300x400.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        var video = provided("v.mp4", new byte[8]);
        var ds = DataSource.toDataSource(main, video);
        ShadowMediaMetadataRetriever.addFrame(ds, 1, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        // The shadow retriever is given one frame and a duration of 12500 ms for the fake 8-byte
        // video.
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "12500");
        js.openMediaPicker("{limit:5,types:['image','video'],imageOptions:{width:300,height:300}}");
        var both = new Intent();
        // Two ClipData items stand for a multiple selection, and the entries come back in the same
        // order, image first and video second.
        both.setClipData(ClipData.newRawUri(null, provided("t.jpg", FileUtils.readFileToByteArray(turned))));
        both.getClipData().addItem(new ClipData.Item(video));
        result(started(WebViewJavascriptInterface.MEDIA_PICKER_RESULT), both);
        assertEquals("300x400", size(0));
        // The mimeType prints with its quotes, and 12500 ms appears as duration 12.
        assertEquals("\"video/mp4\"12", "" + entry(1).get("mimeType") + entry(1).get("duration"));

        js.openCameraPicker("{imageOptions:{width:500,height:500}}");
        // The camera picker asks with code 9765, and after the grant the camera activity starts
        // with request code 2448.
        grant(9765, CAMERA);
        var r = started(2448);
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileUtils.writeByteArrayToFile(new File(TempFileHelper.getTempFolder(), out.getLastPathSegment()), jpeg(1600, 1200));
        result(r, null);
        assertEquals("800x600", size(0));
    }

    /** uploadFiles PUTs temp files to their uploadUrl; paths outside the temp folder, refused and failed PUTs are failed. */
    @Test
    public void uploadFiles() throws Exception {
        openKalender();
        var f = TempFileHelper.getTempFile(".jpg");
        FileUtils.writeByteArrayToFile(f, new byte[]{1, 2});
        var to = app.getServerUrl() + "uploads/";
        // There are four entries: a is a temp file with a server path, b's path escapes the temp
        // folder with "../", c goes to the server path "nowhere", and d goes to port 1 on
        // localhost.
        js.uploadFiles("[{uploadUrl:'" + to + "a',fileUrl:'" + f.getName() + "',resourceId:'a'},{uploadUrl:'" + to + "b',fileUrl:'../b.jpg',resourceId:'b'},"
                + "{uploadUrl:'" + app.getServerUrl() + "nowhere',fileUrl:'" + f.getName() + "',resourceId:'c'},{uploadUrl:'http://127.0.0.1:1/d',fileUrl:'" + f.getName() + "',resourceId:'d'}]");
        var done = detail("uploadFilesCompleted").getAsJsonObject();
        // Only 'a' is reported as uploaded; b, c and d land in the failed set, whose order doesn't
        // matter.
        assertEquals(JsonParser.parseString("['a']"), done.get("uploaded"));
        assertEquals(Set.of("b", "c", "d"), new Gson().fromJson(done.get("failed"), Set.class));
        assertArrayEquals(new byte[]{1, 2}, server.uploads().get("uploads/a"));
        // The server holds exactly one upload, with the two bytes written earlier.
        assertEquals(1, server.uploads().size());
    }

    /** imgselect://<id> asks for the camera; a picked image or a photo -> crop -> onImageResult (the id escaped); a grant opens only what asked. */
    @Test
    public void imageSelect() {
        openKalender();
        var img = jpeg(20, 10);
        var b64 = Base64.encodeToString(img, Base64.DEFAULT);
        var client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "imgselect://pic1");
        // The link first asks for the camera permission with code 9765, and the image chooser
        // comes only after the grant.
        assertEquals(9765, shadowOf(main).getLastRequestedPermission().requestCode);
        // This is taken before the grant, so that later checks can compare the queue's head
        // against it.
        var before = shadowOf(main).peekNextStartedActivityForResult();
        grant(9765, CAMERA);
        result(started(6543), new Intent().setData(provided("s.jpg", img)));
        crop();
        assertEquals("javascript:onImageResult('pic1', '" + b64 + "')", answer());
        // After the chooser result is handled, the queue's head is the same as before the grant,
        // so nothing else was left started.
        assertSame(before, shadowOf(main).peekNextStartedActivityForResult());

        client.shouldOverrideUrlLoading(web, "imgselect://Anna's%2050%25");
        var r = started(6543);
        // The camera intent is the first of the chooser's initial intents, and the photo is
        // provided under the last segment of its output Uri.
        var camera = (Intent) r.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        provided(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(), img);
        result(r, null);
        crop();
        // Traced: "Anna's%2050%25" is percent-decoded to "Anna's 50%", then the quote is escaped
        // and % is written as %25 again.
        assertEquals("javascript:onImageResult('Anna\\'s 50%25', '" + b64 + "')", answer());
        js.takePicture("x");
        grant(9765, CAMERA, WRITE_EXTERNAL_STORAGE);
        // The grant that follows takePicture leaves the queue's head unchanged.
        assertSame(before, shadowOf(main).peekNextStartedActivityForResult());
    }
}
