/*
 * Reads a video's duration from its metadata and releases the retriever even when reading fails.
 */
package de.lorvenix.gba.component;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

public class VideoUtils {
    /** Duration of the video in milliseconds. */
    public static long getDuration(Context context, Uri uri) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // The duration comes back as a string of milliseconds, or as null when it is missing,
            // in which case parseLong throws NumberFormatException.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            retriever.release();
        }
    }
}
