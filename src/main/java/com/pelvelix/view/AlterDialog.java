/*
 * Shows a title and an optional message with a single OK button and reports the press through the
 * callback. Views are set up in onCreate from the stored strings. OK hands the dialog itself and a
 * null value to the callback without dismissing, so the dialog stays open unless the callback
 * dismisses the instance it is given.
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

// Confirm layout with the cancel button and divider hidden, leaving only the OK button
public class AlterDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private TextView titleView = null;
	private TextView subTxtView = null;

	private Button ok = null;
	private Button cancel = null;

	private DialogButtonsClickEventBack eventBack;

	private String title;
	private String subText;

	public AlterDialog(Context context,DialogButtonsClickEventBack eventBack,String title,String subText) {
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
		// The cancel button is still wired to onClick, but a view that is GONE receives no taps,
		// so its branch is not reached by the user.
		cancel.setVisibility(View.GONE);
		findViewById(R.id.divider).setVisibility(View .GONE);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		titleView.setText(this.title);
		subTxtView.setText(this.subText);
		// TextUtils.isEmpty is true for both null and "", so either one hides the message line
		// instead of leaving a blank gap.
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
		case R.id.cancelBtn:
			this.dismiss();
			if (eventBack != null) {
				eventBack.cancelClick(null);
			}

			break;
		}
	}
}
