/*
 * A Glide bitmap transformation that scales an image by factors derived from the width and height
 * given to its constructor. When that height is zero, it keeps the aspect ratio.
 */
package com.pelvelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class ScaleForGiftPhotoTransformation extends BitmapTransformation {


    int outHeight=0;
    int outWidth=0;


    public ScaleForGiftPhotoTransformation(Context context) {
        super(context);
    }

    public ScaleForGiftPhotoTransformation(Context context,int outWidth,int outHeight) {
        super(context);
        this.outHeight=outHeight;
        this.outWidth=outWidth;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        float width = toTransform.getWidth();  //原始图片宽度
        float height = toTransform.getHeight(); //原始图片高度
        // The scale factors come from the constructor fields, not from Glide's outWidth and
        // outHeight parameters, which those fields shadow. Example: a 500x300 source with outWidth
        // 250 and outHeight 0 gives a width scale of 0.5, reused for the height, so the result is
        // 250x150.
        float widthScale = this.outWidth / width; //要缩放的宽度比例
        float heightScale = this.outHeight / height; //要缩放的高度比例

        if(this.outHeight==0){
            heightScale=widthScale;
        }

        Matrix mtx = new Matrix(); //取得缩放比例矩阵
        mtx.postScale(widthScale, heightScale); //矩阵方式缩放

        return Bitmap.createBitmap(toTransform, 0, 0, (int) width, (int) height, mtx, true);

    }

    @Override
    public String getId() {
        // Both sizes are part of the id, so Glide caches results for different target sizes
        // separately.
        return "ScaleForGiftPhotoTransformation2(width=" + outWidth + ", height=" + outHeight + ")";
    }
}
