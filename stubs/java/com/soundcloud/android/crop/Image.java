/*
 * Stand-in for the Image helper that the app expects beside android-crop's Crop; the served
 * android-crop (com.soundcloud.android:android-crop) has no such class. It makes image files,
 * starts the camera and the picker, reads a file path from a Uri, and starts Crop so that its
 * result comes back under request code 300.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class Image {
    public static final int REQUEST_CROP = 300;

    /**
     * A new empty JPEG file in the folder directoryName on external storage. type is the caller's
     * tag for the kind of media; only images are made.
     */
    public static Uri getOutputMediaFileUri(String directoryName, int type) {
        File dir = new File(Environment.getExternalStorageDirectory(), directoryName);
        dir.mkdirs();
        try {
            return Uri.fromFile(File.createTempFile("IMG_", ".jpg", dir));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create an image file in " + dir, e);
        }
    }

    /**
     * Opens the camera, which writes its picture to output.
     */
    public static void captureImage(Activity activity, Uri output, int requestCode) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output), requestCode);
    }

    /**
     * Opens the gallery; the chosen image's Uri comes back as the result's data.
     */
    public static void pickImage(Activity activity, int requestCode) {
        Crop.pickImage(activity, requestCode);
    }

    /**
     * The file path behind uri: its path for a file Uri, the media store's data column for a
     * content Uri, or null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static Request crop(Uri source, Uri destination) {
        return new Request(Crop.of(source, destination));
    }

    /**
     * A crop of source into destination, started with REQUEST_CROP as the request code.
     */
    public static class Request {
        private final Crop crop;

        Request(Crop crop) {
            this.crop = crop;
        }

        public Request asSquare() {
            crop.asSquare();
            return this;
        }

        public void start(Activity activity) {
            crop.start(activity, REQUEST_CROP);
        }
    }
}
