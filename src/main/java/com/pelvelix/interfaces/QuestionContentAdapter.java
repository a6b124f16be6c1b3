/*
 * Binds a ContentInfo to a view by routing on its type string to one typeFor method. Only text and
 * image do anything here: text sets the view's text, and image loads the URL with Glide into a
 * width-scaled ImageView. The other types do nothing unless a subclass overrides them.
 */
package com.pelvelix.interfaces;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvelix.dddd.R;
import com.pelvelix.util.ScaleTransformation;
import com.mivevan.pelvelix.api.infos.ContentInfo;

public abstract class QuestionContentAdapter implements IQuestionContentAdapter {
    public void contentAdapter(Activity context,View view,ContentInfo info){
        // A null view, item or activity, or a type that matches none of the exact upper-case
        // strings, leaves the view untouched.
        if(view!=null && info!=null&& context!=null) {
            if ("TEXT".equals(info.getType())) {
                typeForText(context, view, info);
            } else if ("IMAGE".equals(info.getType())) {
                typeForImage(context, view, info);
            } else if ("VOICE".equals(info.getType())) {
                typeForVoice(context, view, info);
            } else if ("VIDEO".equals(info.getType())) {
                typeForVideo(context, view, info);
            } else if ("HTML".equals(info.getType())) {
                typeForHtml(context, view, info);
            } else if ("LINK".equals(info.getType())) {
                typeForLink(context, view, info);
            } else if ("FALSH".equals(info.getType())) {
                typeForFalsh(context, view, info);
            }
        }
    }

    public void typeForText(Activity context,View view,ContentInfo contentInfo){
        // The view itself must be a TextView, or this cast throws.
        TextView textView= (TextView) view;
        textView.setText(contentInfo.getText());
    }
    public void typeForImage(Activity context,View view,ContentInfo contentInfo){
        //加载
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;//获取屏幕的宽度
        // The target width is the screen width minus the side margin on both sides; for example,
        // 1080 px with a 32 px margin gives 1016 px.
        int outWidth=screenWidth-context.getResources().getDimensionPixelSize(R.dimen.com_margin_left_right)*2;
        ScaleTransformation transformation=new ScaleTransformation(context,outWidth);
        // The view is expected to contain an ImageView with the id photo.
        ImageView imageView=(ImageView)view.findViewById(R.id.photo);
        // The source image is cached on disk but kept out of the memory cache, and a placeholder
        // shows while it loads.
        Glide.with(context).load(contentInfo.getUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.ic_question).skipMemoryCache(true).bitmapTransform(transformation).into(imageView);
    }
    public void typeForVoice(Activity context,View view,ContentInfo contentInfo){

    }
    public void typeForVideo(Activity context,View view,ContentInfo contentInfo){

    }
    public void typeForHtml(Activity context,View view,ContentInfo contentInfo){

    }
    public void typeForLink(Activity context,View view,ContentInfo contentInfo){

    }
    public void typeForFalsh(Activity context,View view,ContentInfo contentInfo){

    }
}
