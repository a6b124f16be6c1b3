/*
 * A Glide bitmap transformation that scales an image uniformly so its width falls between half the
 * given screen width and the full screen width.
 */
package com.pelvelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class ScaleTransformation extends BitmapTransformation {


    int mscaleHeight=0;
    int screenWidth =0;

    public ScaleTransformation(Context context) {
        super(context);
    }

    public ScaleTransformation(Context context,int screenWidth){
        super(context);
        this.screenWidth =screenWidth;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        float w1 = toTransform.getWidth();
        float h1 = toTransform.getHeight();
        // Images wider than screenWidth shrink to it, and images narrower than half of it grow to
        // half of it; screenWidth/2 uses integer division. Widths in between keep a factor of 1.
        // Example with screenWidth 1080: 2160x1000 becomes 1080x500, and 400x300 becomes 540x405.
        float width=1;
        if(w1>screenWidth){
            width=screenWidth/w1;
        }else if(w1<screenWidth/2){
            width=screenWidth/2/w1;
        }
        float height=width;
        // Records the scaled height of the last transformed image. getId includes it, so the id
        // shows 0 until a transform has run.
        mscaleHeight= (int) (h1*height);
        float ratio=Math.max(width,height);
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        if(width<height){
            float trans=(w1*ratio-screenWidth)/2;
            matrix.postTranslate(-trans, 0);
        }
        return  Bitmap.createBitmap(toTransform, 0, 0, (int) w1, (int) h1, matrix, true);
    }
    @Override
    public String getId() {
        return "ScaleTransformation(width=" + screenWidth + ", height=" + mscaleHeight + ")";
    }
}
