/*
 * A test screen for the cropper: buttons open the gallery or the camera, the result is scaled by
 * getBitmap and shown in a CropImageView, and the crop button puts the cropped bitmap into a
 * second ImageView on the same layout. One capture Uri is built in onCreate and reused for every
 * camera request so onActivityResult can decode from it. Nothing is saved or returned to a caller.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvelix.cropper.CropHelper;
import com.pelvelix.dddd.R;
import com.edmodo.cropper.CropImageView;

public class CropperTestAc extends Activity{
    private static final int ROTATE_NINETY_DEGREES = 90;
    /**默认裁剪为10：10 1：1,正方形*/
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    
    CropImageView cropImageView;
    
    Bitmap croppedImage;
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropper_test);
    
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
        cropImageView.setGuidelines(1);
        
        
        //旋转图片逻辑
        Button rotateButton = (Button) findViewById(R.id.Button_rotate);
        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
            }
        });
        
        //获取裁剪后的图片
        Button cropButton = (Button) findViewById(R.id.Button_crop);
        cropButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The crop is kept in croppedImage and shown on screen; it is not written
            	// anywhere.
            	croppedImage = cropImageView.getCroppedImage();
            	
            	ImageView croppedImageView = (ImageView) findViewById(R.id.croppedImageView);
            	croppedImageView.setImageBitmap(croppedImage);
            }
        });
        // Built before any button can be pressed, so the camera listener and onActivityResult both
        // see the same Uri.
        uri = CropHelper.buildUri();
        
        Button galleryButton = (Button) findViewById(R.id.Button_gallery);
        galleryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = CropHelper.buildGalleryIntent();
            	 // 126 for KitKat and later, 127 before; both are handled alike in
            	 // onActivityResult.
            	 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            		 startActivityForResult(intent, 126);
            	 }else{
            		 startActivityForResult(intent, 127);
            	 }
            }
        });
        
        Button comeraButton = (Button) findViewById(R.id.Button_comera);
        comeraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CropHelper.buildCaptureIntent(uri);
                // 125 marks a camera result.
                startActivityForResult(intent, 125);
            }
        });
        
    }
    Uri uri;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; cancelling leaves the screen as it was.
        if (resultCode == Activity.RESULT_OK) {
        	 Bitmap bitmap;
        	 switch (requestCode) {
             case 126:
             case 127:

                 // The picked Uri is resolved to a path with getPathForGallery44, falling back to
                 // getPathForGallery when that is null or empty.
                 String yourRealPath = CropHelper.getPathForGallery44(this, data.getData());
                 if(TextUtils.isEmpty(yourRealPath)){
                     yourRealPath = CropHelper.getPathForGallery(this, data.getData());
                 }

                 bitmap = BitmapFactory.decodeFile(yourRealPath);
                 // A bitmap that fails to decode is ignored without any message.
                 if (bitmap != null) {
                	 cropImageView.setImageBitmap(getBitmap(bitmap));
                 }
                 
                 break;
             case 125:
                 bitmap = CropHelper.decodeUriAsBitmap(this, uri);
                 if (bitmap != null) {
                	 cropImageView.setImageBitmap(getBitmap(bitmap));
                 }
                 break;
        	 }
        }
    }

    //为了显示图片有设置缩放比例
    public Bitmap getBitmap(Bitmap bitmap) {
        float bw = 1;
        float bh = 1;
        // Unlike the photo screen, the target here is the full display width.
        WindowManager wm=(WindowManager) this.getBaseContext().getSystemService(Context.WINDOW_SERVICE);  
        int width=wm.getDefaultDisplay().getWidth(); //图片宽度
        if(bitmap.getWidth() < width){
            // Both values are ints, so the factor is a whole number: a 1080 display and a 500-wide
            // bitmap give 1080 / 500 = 2, not 2.16; a 600-wide one gives 1, so it is copied
            // unscaled.
            bw = width / bitmap.getWidth();
            bh = bw;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(bw, bh); 
        return Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);      
    }
}
