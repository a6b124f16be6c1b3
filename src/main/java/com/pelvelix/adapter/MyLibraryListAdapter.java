package com.pelvelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.QuestionContentAdapter;
import com.pelvelix.util.CropTransformation;
import com.pelvelix.util.QuestinBodyFactory;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.QuestionInfo;

import java.util.List;
import java.util.Set;

/**
 * 我的题库列表：每行一道题（课程、题型、题干），已选中的题（id 在 selectedList 中）显示勾选标记。
 * 选中/取消由页面的 onItemClick 处理。
 */
public class MyLibraryListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<QuestionInfo> data = null;
    private Activity context = null;
    private Set<Long> selectedList;

    /**
     * 题干内容适配：文字最多三行，图片按列表尺寸顶部裁剪。
     */
    QuestionContentAdapter contentAdapter = new QuestionContentAdapter() {
        @Override
        public void typeForText(Activity context, View view, ContentInfo contentInfo) {
            super.typeForText(context, view, contentInfo);
            if (view instanceof TextView) {
                ((TextView) view).setMaxLines(3);
                ((TextView) view).setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        @Override
        public void typeForImage(Activity context, View view, ContentInfo contentInfo) {
            float width = context.getResources().getDimension(R.dimen.question_list_img_width);
            if (width == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(dm);
                width = dm.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.com_margin_left_right) * 2;
            }
            float height = context.getResources().getDimensionPixelSize(R.dimen.question_list_img_height);
            ImageView imgView = (ImageView) view.findViewById(R.id.photo);
            CropTransformation cropTransformation = new CropTransformation(Glide.get(context).getBitmapPool(),
                    (int) width, (int) height, CropTransformation.CropType.TOP);
            Glide.with(context).load(contentInfo.getUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_question).bitmapTransform(cropTransformation).into(imgView);
        }
    };

    public MyLibraryListAdapter(Activity context, List<QuestionInfo> data, Set<Long> selectedList) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.context = context;
        this.selectedList = selectedList;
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
            convertView = mInflater.inflate(R.layout.my_library_list_item, parent, false);
            holder.stsView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.typeView = (TextView) convertView.findViewById(R.id.category);
            holder.typeNameView = (TextView) convertView.findViewById(R.id.type_name);
            holder.bodyLy = (LinearLayout) convertView.findViewById(R.id.bodyLy);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QuestionInfo info = data.get(position);
        if (selectedList.contains(info.getId())) {
            holder.stsView.setBackgroundResource(R.drawable.btn_check_on);
        } else {
            holder.stsView.setBackgroundResource(R.drawable.btn_check_off);
        }
        holder.typeView.setBackgroundResource(R.drawable.ic_q_course);
        holder.typeView.setText(info.getCourseName());
        holder.typeNameView.setText(info.getTypeName());

        // 复用的行先清空题干，文字全部显示，图片只显示第一张。
        holder.bodyLy.removeAllViews();
        ContentInfo[] contents = info.getBody();
        if (contents != null && contents.length > 0) {
            int imgCount = 1;
            for (ContentInfo contentInfo : contents) {
                View v = QuestinBodyFactory.bodyContent(context, contentInfo, contentAdapter);
                if ("TEXT".equals(contentInfo.getType())) {
                    holder.bodyLy.addView(v);
                } else {
                    if (imgCount > 1) continue;
                    holder.bodyLy.addView(v);
                    imgCount++;
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView stsView;
        private TextView typeView;
        private TextView typeNameView;
        private LinearLayout bodyLy;
    }
}
