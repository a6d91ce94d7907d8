package com.miberix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Decodes and scales bitmaps to a target size. CROP fills the target and cuts off what overhangs
 * (centred); FIT keeps the whole image inside the target, so one side may come out smaller.
 */
public class ScalingUtilities {

    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps it at least as big as
     * the target needs, so the scaling step works from a small bitmap.
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        int srcWidth = unscaledBitmap.getWidth();
        int srcHeight = unscaledBitmap.getHeight();
        float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = (float) dstWidth / dstHeight;
        Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
        if (scalingLogic == ScalingLogic.CROP) {
            if (srcAspect > dstAspect) {
                int width = (int) (srcHeight * dstAspect);
                srcRect.left = (srcWidth - width) / 2;
                srcRect.right = srcRect.left + width;
            } else {
                int height = (int) (srcWidth / dstAspect);
                srcRect.top = (srcHeight - height) / 2;
                srcRect.bottom = srcRect.top + height;
            }
        } else if (srcAspect > dstAspect) {
            dstHeight = (int) (dstWidth / srcAspect);
        } else {
            dstWidth = (int) (dstHeight * srcAspect);
        }
        Bitmap scaledBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        new Canvas(scaledBitmap).drawBitmap(unscaledBitmap, srcRect, new Rect(0, 0, dstWidth, dstHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        // CROP needs both sides to cover the target, FIT only the side that limits the fit.
        float ratio = scalingLogic == ScalingLogic.CROP
                ? Math.min((float) srcWidth / dstWidth, (float) srcHeight / dstHeight)
                : Math.max((float) srcWidth / dstWidth, (float) srcHeight / dstHeight);
        int sampleSize = 1;
        while (sampleSize * 2 <= ratio) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
