/*
 * Asks for a payment password and passes it to the callback, and offers a link to a password reset
 * screen. onCreate wires the OK, Cancel and forget-password views to onClick, which branches on
 * the clicked view's id.
 */
package com.pelvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.activity.ForgetPwdActivity;
import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;

public class PayPwdDialog extends Dialog implements android.view.View.OnClickListener {

	
	private Context context ;
	private EditText editText = null;
	private Button ok = null;
	private Button cancel = null;
	private TextView forgetView;
	
	private DialogButtonsClickEventBack eventBack;
	
	public PayPwdDialog(Context context,DialogButtonsClickEventBack eventBack) {
		super(context, R.style.tipdialog);
		this.context = context;
		this.eventBack = eventBack;
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pay_pwd);
		editText = (EditText)findViewById(R.id.edit_pwd);
		forgetView = (TextView)findViewById(R.id.forget);
		forgetView.setOnClickListener(this);
		ok = ((Button)findViewById(R.id.okBtn));
		ok.setOnClickListener(this);
		cancel = ((Button)findViewById(R.id.cancelBtn));
		cancel.setOnClickListener(this);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public void onClick(View view)
	{
		switch(view.getId())
		{
		default:
			this.dismiss();
			break;

		case R.id.okBtn:
			// An empty entry shows a hint toast and breaks out early, so the callback never
			// receives an empty password and the dialog stays open for another try.
			if(TextUtils.isEmpty(editText.getText().toString())){
				Toast.makeText(context, context.getResources().getString(R.string.password_pay_hint), Toast.LENGTH_LONG).show();
				break;
			}
			// The typed text becomes the okClick value, and the dialog is left open.
			if (eventBack != null ) {
				eventBack.okClick(this,editText.getText().toString());
			}

			break;
		case R.id.cancelBtn:
			this.dismiss();
			if (eventBack != null ) {
				eventBack.cancelClick(null);
			}
			break;
		case R.id.forget:
			// Opens ForgetPwdActivity with a fixed title and a type extra of 2; the dialog itself
			// stays open behind it.
			Intent intent = new Intent(context,ForgetPwdActivity.class);
			intent.putExtra("title", "修改支付密码");
			intent.putExtra("type", 2);
			context.startActivity(intent);
			break;
		}
	}
}
