/*
 * Shows a title and an optional message with one OK button and reports the press through the
 * callback. The text is applied in onCreate, and a null or empty message hides its line. OK calls
 * okClick with the dialog and a null value without dismissing it.
 */
package com.pelvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;

public class MemoDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private TextView titleView = null;
	private TextView subTxtView = null;

	private Button ok = null;

	private DialogButtonsClickEventBack eventBack;

	private String title;
	private String subText;

	public MemoDialog(Context context,DialogButtonsClickEventBack eventBack,String title,String subText) {
		super(context, R.style.tipdialog);
		this.context = context;
		this.eventBack = eventBack;
		this.title = title;
		this.subText = subText;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_memo);
		titleView = ((TextView) findViewById(R.id.title));
		subTxtView = ((TextView) findViewById(R.id.label_name));

		ok = ((Button) findViewById(R.id.okBtn));
		ok.setOnClickListener(this);
		setCancelable(true);
		// Both the back key and an outside tap close the dialog without calling the callback, so
		// only OK reaches okClick.
		setCanceledOnTouchOutside(true);
		titleView.setText(this.title);
		subTxtView.setText(this.subText);
		if (TextUtils.isEmpty(this.subText)) {
			subTxtView.setVisibility(View.GONE);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		default:
			this.dismiss();
			break;

		case R.id.okBtn:
			if (eventBack != null) {
				eventBack.okClick(this, null);
			}

			break;
		}
	}
}
