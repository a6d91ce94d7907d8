package com.miberix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.IOException;

public class StaticUtils {

    /**
     * App folder on external storage, the same folder the Image helpers put camera and crop files
     * in.
     */
    public static final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Miberix";

    /**
     * Loads the cropped image at path (uri names the same file) scaled to dstWidth x dstHeight.
     * A camera shot is stored in the sensor's orientation with an EXIF tag, which the crop screen
     * copies onto its output, so for fromCamera the image is turned upright first.
     */
    public static Bitmap getResizeImage(Context context, int dstWidth, int dstHeight, ScalingUtilities.ScalingLogic scalingLogic, boolean fromCamera, String path, Uri uri) {
        Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, dstWidth, dstHeight, scalingLogic);
        if (fromCamera) {
            int degrees = 0;
            try {
                switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                unscaledBitmap = Bitmap.createBitmap(unscaledBitmap, 0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), matrix, true);
            }
        }
        return ScalingUtilities.createScaledBitmap(unscaledBitmap, dstWidth, dstHeight, scalingLogic);
    }
}
