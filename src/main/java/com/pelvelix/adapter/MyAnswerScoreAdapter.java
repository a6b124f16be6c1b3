package com.pelvelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvelix.dddd.R;

import java.util.List;
import java.util.Map;

/**
 * 自己答题的成绩列表。每行一个 Map（question_id / sts / score），
 * question_id 为空的最后一行是合计行，不显示题号。
 */
public class MyAnswerScoreAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context = null;
    private List<Map<String, String>> data = null;

    public MyAnswerScoreAdapter(Context context, List<Map<String, String>> data) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_answer_score_item, parent, false);
            holder.numView = (TextView) convertView.findViewById(R.id.num);
            holder.stsView = (TextView) convertView.findViewById(R.id.sts);
            holder.scoreView = (TextView) convertView.findViewById(R.id.score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> map = data.get(position);
        if (TextUtils.isEmpty(map.get("question_id"))) {
            holder.numView.setText("");
        } else {
            holder.numView.setText(String.format(context.getString(R.string.score_question_num), position + 1));
        }
        holder.stsView.setText(map.get("sts"));
        holder.scoreView.setText(map.get("score"));
        return convertView;
    }

    class ViewHolder {
        private TextView numView;
        private TextView stsView;
        private TextView scoreView;
    }
}
