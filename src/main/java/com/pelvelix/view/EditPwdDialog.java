package com.pelvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;

/**
 * Edits a topic's password. The field starts with the current password; OK passes the typed
 * text to the callback; an empty field shows a hint instead, as PayPwdDialog does.
 */
public class EditPwdDialog extends Dialog implements android.view.View.OnClickListener {

	private EditText editText = null;

	private DialogButtonsClickEventBack eventBack;

	private String password;

	public EditPwdDialog(Context context, DialogButtonsClickEventBack eventBack, String password) {
		super(context, R.style.tipdialog);
		this.eventBack = eventBack;
		this.password = password;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_pwd);
		editText = (EditText) findViewById(R.id.edit_pwd);
		Button ok = (Button) findViewById(R.id.okBtn);
		ok.setOnClickListener(this);
		Button cancel = (Button) findViewById(R.id.cancelBtn);
		cancel.setOnClickListener(this);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		if (password != null) {
			editText.setText(password);
			editText.setSelection(password.length());
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.okBtn:
			if (TextUtils.isEmpty(editText.getText().toString())) {
				Toast.makeText(getContext(), R.string.password_hint2, Toast.LENGTH_LONG).show();
				break;
			}
			// The dialog stays open; the callback dismisses it.
			if (eventBack != null) {
				eventBack.okClick(this, editText.getText().toString());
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
