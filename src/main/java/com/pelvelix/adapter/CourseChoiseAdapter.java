package com.pelvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.mivevan.pelvelix.api.infos.CourseInfo;

import java.util.List;
import java.util.Map;

/**
 * 课程选择列表。每行是一个 Map："object" 为 CourseInfo，"checked" 为 "1" 时显示选中标记。
 */
public class CourseChoiseAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private int resource;
    private List<Map<String, Object>> data = null;

    public CourseChoiseAdapter(Context context, int resource, List<Map<String, Object>> data) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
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
            convertView = mInflater.inflate(resource, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.stsView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = data.get(position);
        CourseInfo info = (CourseInfo) map.get("object");
        holder.nameView.setText(info.getTitle());
        if ("1".equals(map.get("checked"))) {
            holder.stsView.setVisibility(View.VISIBLE);
            holder.stsView.setBackgroundResource(R.drawable.btn_check_on);
        } else {
            holder.stsView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        private TextView nameView;
        private ImageView stsView;
    }
}
