package de.tellavio.webview;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/** The callers pass no Context, so the folder is set once by init(Context) from GbaApplication.onCreate. */
public class TempFileHelper {
    private static File folder;

    public static void init(Context context) {
        folder = new File(context.getCacheDir(), "temp");
    }

    public static File getTempFolder() {
        folder.mkdirs();
        return folder;
    }

    public static File getTempFile(String suffix) {
        return new File(getTempFolder(), UUID.randomUUID() + suffix);
    }
}
