package com.pelvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;

/**
 * Scores an answer with 1 to 5 stars. OK passes the score to the callback as an Integer; the
 * answer lists show it as that many stars.
 */
public class EvaluateDialog extends Dialog implements android.view.View.OnClickListener {

	private RatingBar ratingBar = null;

	private DialogButtonsClickEventBack eventBack;

	private String title;

	public EvaluateDialog(Context context, DialogButtonsClickEventBack eventBack, String title) {
		super(context, R.style.tipdialog);
		this.eventBack = eventBack;
		this.title = title;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_evaluate);
		TextView titleView = (TextView) findViewById(R.id.title);
		ratingBar = (RatingBar) findViewById(R.id.rating);
		Button ok = (Button) findViewById(R.id.okBtn);
		ok.setOnClickListener(this);
		Button cancel = (Button) findViewById(R.id.cancelBtn);
		cancel.setOnClickListener(this);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		titleView.setText(title);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.okBtn:
			// The dialog stays open; the callback dismisses it.
			if (eventBack != null) {
				eventBack.okClick(this, Integer.valueOf((int) ratingBar.getRating()));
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
