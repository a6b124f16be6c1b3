/*
 * Builds a small marker view for a tag on a picture, made of an icon chosen by tag kind and owner
 * plus a number label. The constructor inflates the layout and picks the icon at once. The icon's
 * bitmap size is then written to class-wide width and height fields, which the static getters
 * return.
 */
package com.pelvelix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.widget.PictureTagLayout;

public class PictureTagView extends RelativeLayout {

	public static enum Type{
		IMAGE,
		VOICE,
		TEXT
	};
	/**
	 * These fields are shared by every instance and overwritten by each construction, so the
	 * getters report the size of the most recently built tag's bitmap, or 44 before any tag
	 * exists.
	 */
	private static int ViewWidth = 44;
	private static int ViewHeight = 44;
	
	private Type type = Type.IMAGE;
	private TextView indexView ;
	private ImageView loTag;
	private Context context;
	private PictureTagLayout.BelongTo belongTo;
	
	public PictureTagView(Context context,Type direction,PictureTagLayout.BelongTo belongTo){
		super(context);
		this.context = context;
		type = direction;
		this.belongTo = belongTo;
		initViews();
	}
	
	protected void initViews(){
		LayoutInflater.from(context).inflate(R.layout.picturetagview, this ,true);
		indexView = (TextView)findViewById(R.id.index);
		loTag = (ImageView)findViewById(R.id.loTag);
		
		if (this.belongTo == PictureTagLayout.BelongTo.STUDENT) {
			if (type == Type.IMAGE) {
				loTag.setBackgroundResource(R.drawable.picturetag_image_stu);
			} else if (type == Type.TEXT) {
				loTag.setBackgroundResource(R.drawable.picturetag_text_stu);
			} else if (type == Type.VOICE) {
				loTag.setBackgroundResource(R.drawable.picturetag_voice_play3_stu);
			}
		}else{
			if (type == Type.IMAGE) {
				loTag.setBackgroundResource(R.drawable.picturetag_image_tec);
			} else if (type == Type.TEXT) {
				loTag.setBackgroundResource(R.drawable.picturetag_text_tec);
			} else if (type == Type.VOICE) {
				loTag.setBackgroundResource(R.drawable.picturetag_voice_play3_tec);
			}
		}
		
		// The tag size shared by all tag views follows the chosen background bitmap
		Drawable drawable = loTag.getBackground();
		// The cast assumes each chosen background is a bitmap image; any other drawable type would
		// throw here.
		BitmapDrawable d = (BitmapDrawable) drawable;
		Bitmap bitmap = d.getBitmap();
		if(bitmap!=null){
			ViewWidth = bitmap.getWidth();
			ViewHeight = bitmap.getHeight();
		}
	}
	
	public void setIndex(int index){
		// The number is shown as decimal text, so 3 becomes "3".
		indexView.setText(""+index);
	}
	
	protected void onLayout(boolean changed, int left, int top, int right,int bottom){
		super.onLayout(changed, left, top, right, bottom);
	}

	public static int getViewWidth() {
		return ViewWidth;
	}

	public static int getViewHeight() {
		return ViewHeight;
	}
}
