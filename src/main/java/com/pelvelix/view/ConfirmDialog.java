/*
 * Shows a title, an optional message and OK and Cancel buttons, and reports the choice through the
 * callback. Cancel dismisses the dialog before calling cancelClick with a null dialog argument. OK
 * passes the dialog itself to okClick and leaves it open unless the receiver dismisses it.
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

public class ConfirmDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private TextView titleView = null;
	private TextView subTxtView = null;

	private Button ok = null;
	private Button cancel = null;

	private DialogButtonsClickEventBack eventBack;

	private String title;
	private String subText;

	public ConfirmDialog(Context context,DialogButtonsClickEventBack eventBack,String title,String subText) {
		super(context, R.style.tipdialog);
		this.context = context;
		this.eventBack = eventBack;
		this.title = title;
		this.subText = subText;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		titleView = ((TextView) findViewById(R.id.title));
		subTxtView = ((TextView) findViewById(R.id.label_name));

		ok = ((Button) findViewById(R.id.okBtn));
		ok.setOnClickListener(this);
		cancel = ((Button) findViewById(R.id.cancelBtn));
		cancel.setOnClickListener(this);
		setCancelable(true);
		// The back key closes the dialog without reaching either callback; outside taps are
		// ignored.
		setCanceledOnTouchOutside(false);
		titleView.setText(this.title);
		subTxtView.setText(this.subText);
		// A null or empty message hides the line entirely.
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
			// The second okClick argument is always null here because the dialog has no input to
			// return.
			if (eventBack != null) {
				eventBack.okClick(this, null);
			}

			break;
		case R.id.cancelBtn:
			this.dismiss();
			if (eventBack != null) {
				eventBack.cancelClick(null);
			}

			break;
		}
	}
}
