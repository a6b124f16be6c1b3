package com.pelvelix.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.QuestionListActionClickEvent;
import com.mivevan.pelvelix.api.infos.TopicInfo;

import java.util.List;

/**
 * 我的关注列表：与题目列表相同的行（关注/分享/回答），
 * 另外点击课程标签发出 "update_course"，用于修改题目的课程。
 */
public class MyFavoritesListAdapter extends QuestionListAdapter {

    private List<TopicInfo> data = null;
    private QuestionListActionClickEvent event;

    public MyFavoritesListAdapter(FragmentActivity context, List<TopicInfo> data, int screenWidth,
                                  QuestionListActionClickEvent clickEvent) {
        super(context, data, screenWidth, clickEvent);
        this.data = data;
        this.event = clickEvent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        View typeLy = view.findViewById(R.id.typeLy);
        typeLy.setOnClickListener(this);
        typeLy.setTag(data.get(position));
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.typeLy) {
            if (event != null) {
                TopicInfo topicInfo = (TopicInfo) v.getTag();
                event.actionClick("update_course", v, topicInfo);
            }
        } else {
            super.onClick(v);
        }
    }
}
