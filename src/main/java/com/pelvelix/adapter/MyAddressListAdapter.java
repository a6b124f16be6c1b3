/*
 * Binds a list of UserAddressInfo to rows of the my_address_list_item layout, one row per address,
 * showing consignee, phone and address text. Exactly one look is chosen per row: checked icon on a
 * light gray background, or a hidden unchecked icon on white. A row is checked when its id equals
 * selectedId. When selectedId is 0, rows whose default flag is true are checked instead. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.pelvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.mivevan.pelvelix.api.infos.UserAddressInfo;

import java.util.List;

/**
 * 我的收货地址列表
 */
public class MyAddressListAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	private List<UserAddressInfo> data = null;
	private Context context = null;
	/**
	 * Id of the address to mark as chosen; 0 hands the marking over to the default flag.
	 */
	private long selectedId;
	
	public MyAddressListAdapter(Context context, List<UserAddressInfo> data, long selectedId) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.context = context;
		this.selectedId = selectedId;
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
		ViewHolder holder = null;
		
		if (convertView == null) {// 如果convertView为空
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_address_list_item,
					parent, false);// 取得组件item布局
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.phoneView = (TextView) convertView.findViewById(R.id.phone);
			holder.addressView = (TextView) convertView.findViewById(R.id.address);
			holder.stsView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);// 将holder缓存convertView中
		} else {// 如果converView不为空
			holder = (ViewHolder) convertView.getTag();// 直接从convertView取得holder
		}
		
		// Position is below getCount, which is data.size(), so this index is in range.
		UserAddressInfo info = data.get(position);
		holder.nameView.setText(info.getConsignee());
		holder.phoneView.setText(info.getPhoneNumber());
		holder.addressView.setText(info.getAddress());
		// Each branch sets visibility, icon and row background together because a recycled
		// convertView still shows the previous row's state. With selectedId 7, only the address
		// with id 7 is checked. With selectedId 0, every address whose def is true is checked.
		if(selectedId == info.getId()) {//如果是已选中的收货地址
			holder.stsView.setVisibility(View.VISIBLE);
			holder.stsView.setBackgroundResource(R.drawable.btn_check_on);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
		} else if(selectedId == 0 && info.getDef() != null && info.getDef()) {//还没选择时显示默认地址
			holder.stsView.setVisibility(View.VISIBLE);
			holder.stsView.setBackgroundResource(R.drawable.btn_check_on);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
		} else {//否则没选中
			holder.stsView.setVisibility(View.INVISIBLE);
			holder.stsView.setBackgroundResource(R.drawable.btn_check_off);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * Holds the four child views looked up once when a row is inflated, so reused rows skip
	 * findViewById.
	 */
	class ViewHolder {
		private TextView nameView;
		private TextView phoneView;
		private TextView addressView;
		private ImageView stsView;
	}
	
}
