/*
 * Shows a titled list of action labels plus a cancel button and reports the user's choice through
 * the callback. Views are built in onCreate from the stored labels and title. A row tap passes its
 * index to the callback and leaves the dialog open. The cancel button closes the dialog, then
 * notifies the callback.
 */
package com.pelvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.DialogActionClickEventBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionDialog extends Dialog implements
		android.view.View.OnClickListener,AdapterView.OnItemClickListener {

	private Context context;
	private TextView titleView = null;
	private ListView listView=null;
	private List<String> actList;

	private Button cancel = null;

	private DialogActionClickEventBack eventBack;

	private String title;

	public ActionDialog(Context context,List<String> actlist,DialogActionClickEventBack eventBack,String title) {
		super(context, R.style.tipdialog);
		this.context = context;
		this.eventBack = eventBack;
		this.title = title;
		actList = actlist;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_action);
		titleView = ((TextView) findViewById(R.id.title));
		listView = ((ListView) findViewById(R.id.listview));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Each label becomes a one-entry map under "txt", the key the adapter binds to the row's
		// text view.
		for(int i=0;i<actList.size();i++){
			Map<String,String> map = new HashMap<String, String>();
			map.put("txt", actList.get(i));
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.simple_list_textview_item, new String[]{ "txt" }, new int[]{ R.id.text } );
		listView.setAdapter(adapter );
		listView.setOnItemClickListener(ActionDialog.this);
		
		cancel = ((Button) findViewById(R.id.cancelBtn));
		cancel.setOnClickListener(this);

		// The back key closes the dialog but an outside tap does not; neither path calls
		// cancelClick.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		titleView.setText(this.title);

	}

	public void onClick(View view) {
		switch (view.getId()) {
		default:
			this.dismiss();
			break;
		case R.id.cancelBtn:
			this.dismiss();
			if (eventBack != null) {
				eventBack.cancelClick(this);
			}

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position is the label's index in actList, so the second row passes 1; the dialog is not
		// dismissed here.
		if (eventBack != null) {
			eventBack.actionClick(this,position);
		}
		
	}
}
