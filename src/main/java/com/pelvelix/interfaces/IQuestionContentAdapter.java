/*
 * Contract for binding a ContentInfo item to a View. contentAdapter is the entry point, and each
 * typeFor method handles one content type. QuestionContentAdapter implements contentAdapter to
 * pick the method from the item's type string.
 */
package com.pelvelix.interfaces;

import android.app.Activity;
import android.view.View;

import com.mivevan.pelvelix.api.infos.ContentInfo;

public interface IQuestionContentAdapter {
    public void contentAdapter(Activity context,View view,ContentInfo info);
    public void typeForText(Activity context,View view,ContentInfo contentInfo);
    public void typeForImage(Activity context,View view,ContentInfo contentInfo);
    public void typeForVoice(Activity context,View view,ContentInfo contentInfo);
    public void typeForVideo(Activity context,View view,ContentInfo contentInfo);
    public void typeForHtml(Activity context,View view,ContentInfo contentInfo);
    public void typeForLink(Activity context,View view,ContentInfo contentInfo);
    public void typeForFalsh(Activity context,View view,ContentInfo contentInfo);
}
