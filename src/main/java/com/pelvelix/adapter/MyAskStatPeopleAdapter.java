/*
 * Fills a GridView with people cells, each showing an answering user's name and an avatar. The
 * avatar is looked up by user id in a map and loaded with Glide, with a default drawable when
 * there is no entry. Each newly inflated cell registers a global-layout listener that measures the
 * grid's children and resizes the cell. The listener finds the cell through the name view's tag,
 * which getView sets on every bind, and it measures the children of the GridView passed to the
 * constructor.
 */
package com.pelvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvelix.dddd.R;
import com.mivevan.pelvelix.api.infos.AnswerUserInfo;
import com.mivevan.pelvelix.api.infos.UserAvatersInfo;

import java.util.List;
import java.util.Map;

public class MyAskStatPeopleAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Holds one cell's views and is stored as the cell's tag, so recycled cells skip the
     * findViewById lookups; being an inner class lets its listener read the adapter's gridView.
     */
    class ViewHolder {
        private ImageView photoView;
        private TextView nameView;
        
        /**
         * Adds a layout listener while this name view is attached to a window, so it runs on every
         * layout pass of this name view; it resizes the cell only when the size changed. It is
         * registered only once per inflated cell.
         */
        public void update(){
        	final ViewTreeObserver.OnGlobalLayoutListener listener =  
        			new ViewTreeObserver.OnGlobalLayoutListener() {  
        				
        				@Override  
        				public void onGlobalLayout() {  
        					// Width, not height, is collected: the widest child sets the cell
        					// width and the square part of its height. For example, children 120
        					// and 140 px wide with a 30 px name give each cell 140 by 170.
        					int maxHeight = 0;  
        					// 遍历GridView中的所有列表项  
        					for (int i = 0; i < gridView.getChildCount(); i++) {  
        						View view = gridView.getChildAt(i);  
        						if(view!=null){
        							int lastheight = view.getWidth();  
        							if (maxHeight<lastheight ){  
        								maxHeight = lastheight;
        							}  
        						}
        					}  
        					// The tag is the cell root set in getView; while it is still null,
        					// nothing is resized.
        					View v = (View) nameView.getTag();
        					int h = nameView.getHeight();
        					if(v!=null){
        						AbsListView.LayoutParams lp = new AbsListView.LayoutParams(maxHeight, maxHeight+h);
        						// Setting the same size again would ask for a new layout pass, and so on without end.
        						if (v.getLayoutParams() == null || v.getLayoutParams().width != lp.width || v.getLayoutParams().height != lp.height)
        						v.setLayoutParams(lp);
        					}
        				}  
        			};  
        	nameView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
        		@Override
        		public void onViewAttachedToWindow(View v) {
        			v.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        		}

        		@Override
        		public void onViewDetachedFromWindow(View v) {
        			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        		}
        	});
        }
    }

    private LayoutInflater mInflater;
    private Context context = null;
    /**
     * Grid whose children the layout listener measures to size each cell.
     */
    private GridView gridView;
    private List<AnswerUserInfo> data = null;
    /**
     * Avatar info keyed by user id; may be null, in which case every cell shows the default
     * avatar.
     */
    private Map<Long, UserAvatersInfo> avaterMap;
    
    public MyAskStatPeopleAdapter(Context context, List<AnswerUserInfo> data, Map<Long, UserAvatersInfo> avaterMap, GridView gridView) {
        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.avaterMap = avaterMap;
        this.context = context;
        this.gridView = gridView;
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
            convertView = mInflater.inflate(R.layout.my_ask_stat_people_item, parent, false);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.item_title);
            holder.photoView = (ImageView) convertView.findViewById(R.id.item_image);
            convertView.setTag(holder);
            
            // Runs only for a newly inflated cell, so each cell carries one listener; a recycled
            // cell keeps the one it already has.
            holder.update();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AnswerUserInfo statPeopleInfo = data.get(position);
        holder.nameView.setText(statPeopleInfo.getName());
        // Refreshed on every bind so the layout listener resizes the cell this name view now sits
        // in.
        holder.nameView.setTag(convertView);
        final UserAvatersInfo avaterInfo;
        if(null==avaterMap){
        	avaterInfo = null;
        } else {
        	avaterInfo = avaterMap.get(statPeopleInfo.getUid());
        }
        // Glide.clear cancels a load still pending on a recycled image view, so a previous user's
        // avatar cannot replace the default set here.
        if(null==avaterInfo){
        	Glide.clear(holder.photoView);
        	holder.photoView.setImageResource(R.drawable.ic_avatar_rect);
        } else {
            Glide.with(context).load(avaterInfo.getUrl()).placeholder(R.drawable.ic_avatar_rect).error(R.drawable.ic_avatar_rect).crossFade().into(holder.photoView);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
