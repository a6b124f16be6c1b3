package com.pelvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.model.MessageInfo;
import com.pelvelix.util.DateUtil;

import java.util.List;

/**
 * 消息列表：每行显示标题、内容和时间，未读消息标题为黑色，已读为灰色。
 */
public class MyMessageListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context = null;
    private List<MessageInfo> data = null;

    public MyMessageListAdapter(Context context, List<MessageInfo> data) {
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
            convertView = mInflater.inflate(R.layout.my_message_list_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageInfo info = data.get(position);
        holder.titleView.setText(info.getTitle());
        holder.contentView.setText(info.getContent());
        holder.timeView.setText(DateUtil.getTimeInterval(info.getCreateTime()));
        if (info.getIsRead() == 1) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.font_gray));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.font_black));
        }
        return convertView;
    }

    class ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
    }
}
