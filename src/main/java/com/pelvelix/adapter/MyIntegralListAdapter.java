package com.pelvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.util.DateUtil;
import com.mivevan.pelvelix.api.infos.UserIntegralLogInfo;

import java.util.List;

/**
 * 积分明细列表：每行显示说明、时间和积分变化。
 */
public class MyIntegralListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<UserIntegralLogInfo> data = null;

    public MyIntegralListAdapter(Context context, List<UserIntegralLogInfo> data) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            convertView = mInflater.inflate(R.layout.my_integral_list_item, parent, false);
            holder.descView = (TextView) convertView.findViewById(R.id.desc);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.integralView = (TextView) convertView.findViewById(R.id.integral_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserIntegralLogInfo info = data.get(position);
        holder.descView.setText(info.getDescription());
        holder.timeView.setText(DateUtil.strTimeFormat(info.getLogTime(), "yyyy-MM-dd HH:mm"));
        holder.integralView.setText((info.getIntegral() > 0 ? "+" : "") + info.getIntegral());
        return convertView;
    }

    class ViewHolder {
        private TextView descView;
        private TextView timeView;
        private TextView integralView;
    }
}
