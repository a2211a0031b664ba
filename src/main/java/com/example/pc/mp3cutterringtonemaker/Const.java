package com.example.pc.mp3cutterringtonemaker;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * The tone chosen while a permission is asked for (selFile, selTone, selType), the MediaStore URI
 * that SetTone registered for the contact picker (selUrl), and the media scanner call.
 */
public class Const {

    public static String selFile;
    public static String selTone;
    public static String selUrl;
    public static int selType;

    // Has the media scanner scan the path, so that the media library picks up a new file or drops
    // one that is gone.
    public static void scanMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
