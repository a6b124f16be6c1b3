/*
 * Shows a grid of choices built from caller-supplied maps and reports the tapped cell's position
 * through the callback. The grid's adapter reads the list directly, and the dialog stays open
 * after a tap.
 */
package com.pelvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.DialogActionClickEventBack;

import java.util.List;
import java.util.Map;

public class MarkerChoiceDialog extends Dialog implements
		AdapterView.OnItemClickListener {

	private Context context;
	private GridView gridView = null;
	private List<Map<String, Object>> actList;

	private DialogActionClickEventBack eventBack;

	public MarkerChoiceDialog(Context context,List<Map<String, Object>> actlist,DialogActionClickEventBack eventBack) {
		super(context, R.style.MyDialogStylePopup);
		this.context = context;
		this.eventBack = eventBack;
		actList = actlist;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_marker_choice);
		
		gridView = (GridView)findViewById(R.id.gridview);
		// Each map's "id" value is bound to the cell's photo view and its "txt" value to the text
		// view, and cell order follows list order.
		SimpleAdapter adapter = new SimpleAdapter(context, actList, R.layout.marker_choice_item, new String[]{"id","txt"}, new int[]{R.id.photo,R.id.txt});
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setFocusable(true);
		setCancelable(true);
		// A tap outside the grid or the back key closes the dialog without any callback.
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (eventBack != null) {
			eventBack.actionClick(this,position);
		}
	}
}
