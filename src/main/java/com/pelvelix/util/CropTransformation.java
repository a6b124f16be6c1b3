/*
 * Glide transformation that scales the source to cover a fixed box, centered horizontally and
 * aligned at the top, and draws it into a bitmap taken from Glide's pool when one is free.
 */
package com.pelvelix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Scales the image to cover width x height and cuts off what sticks out, keeping the top part
 * (the only crop type the callers ask for).
 */
public class CropTransformation extends BitmapTransformation {

    public enum CropType {
        TOP
    }

    private int mWidth;
    private int mHeight;

    public CropTransformation(BitmapPool pool, int width, int height, CropType cropType) {
        super(pool);
        mWidth = width;
        mHeight = height;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A width or height of 0 or less falls back to the source's own size, so sizes 0 and 0
        // redraw the source at its size.
        int width = mWidth > 0 ? mWidth : toTransform.getWidth();
        int height = mHeight > 0 ? mHeight : toTransform.getHeight();
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = pool.get(width, height, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, config);
        }

        // The larger ratio makes the image cover the box. A 200x100 source into 100x100 gives
        // scale max(0.5, 1) = 1, a 200-wide rect with left -50, so 50 px is cut from each side. A
        // 100x200 source gives scale 1, top 0, and the bottom 100 px fall outside.
        float scale = Math.max((float) width / toTransform.getWidth(), (float) height / toTransform.getHeight());
        float scaledWidth = scale * toTransform.getWidth();
        float scaledHeight = scale * toTransform.getHeight();
        float left = (width - scaledWidth) / 2;
        // Top is 0, so vertical overflow is cut only from the bottom.
        RectF targetRect = new RectF(left, 0, left + scaledWidth, scaledHeight);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(toTransform, null, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    @Override
    public String getId() {
        // Glide uses this id as part of its cache key, so it has to differ whenever the width or
        // height does.
        return "CropTransformation(width=" + mWidth + ", height=" + mHeight + ", cropType=TOP)";
    }
}
