/*
 * Reuses the accept-message screen whole: intent reading, loading a single question and paging all
 * run in the parent's onCreate, and this class only swaps the header title afterwards.
 */
package com.pelvelix.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.view.ProgressDialogCustom;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.viewpagerindicator.CirclePageIndicator;

public class MyMessageInquiryActivity extends  MyMessageAcceptActivity {
	private final String TAG = MyMessageInquiryActivity.class.getSimpleName();
	
	/**
	 * These private fields are separate from the parent's same-named ones; the inherited methods
	 * read and write only the parent's.
	 */
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private long topicId;
	private long questionId;
	private long answerId;
	private QuestionInfo[] questionInfos;
	private TopicInfo topicInfo;
	private ProgressDialogCustom myProgressDialog = null;
	private int position = 0;
	private TextView indexView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must follow super.onCreate, because the parent sets msg_accept_me first and this
		// overwrites it.
		super.onCreate(savedInstanceState);
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText(getString(R.string.msg_inquiry_me));
	}

}
