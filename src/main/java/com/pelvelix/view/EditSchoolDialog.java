/*
 * Lets the user edit a real name, a school name and a class name, each starting filled with the
 * constructor's values, and returns all three on OK. onCreate builds and fills the form. On OK,
 * onClick reads the current field texts into a map for okClick and leaves the dialog open. Cancel
 * dismisses the dialog and calls cancelClick with null.
 */
package com.pelvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;

import java.util.HashMap;
import java.util.Map;

public class EditSchoolDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private EditText schoolName = null;
	private EditText realName = null;
	private EditText clzsName = null;

	private Button ok = null;
	private Button cancel = null;

	private DialogButtonsClickEventBack eventBack;

	private String userName;
	private String school;
	private String className;

	public EditSchoolDialog(Context context, DialogButtonsClickEventBack eventBack, String userName, String school, String className) {
		super(context, R.style.tipdialog);
		this.context = context;
		this.eventBack = eventBack;
		this.userName = userName;
		this.school = school;
		this.className = className;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_school);
		schoolName = (EditText)findViewById(R.id.school_name);
		realName = (EditText) findViewById(R.id.real_name);
		clzsName = (EditText) findViewById(R.id.class_name);

		ok = ((Button) findViewById(R.id.okBtn));
		ok.setOnClickListener(this);
		cancel = ((Button) findViewById(R.id.cancelBtn));
		cancel.setOnClickListener(this);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		schoolName.setText(school);
		realName.setText(userName);
		clzsName.setText(className);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		default:
			this.dismiss();
			break;

		case R.id.okBtn:
			// With no callback, nothing is read and the dialog stays open.
			if (eventBack != null) {
				// A new map is built on each press with the keys real_name, school_name and
				// clzs_name. The values are the texts as they appear in the fields: unchanged
				// fields return the non-null constructor values, and cleared fields give "" rather
				// than null.
				Map<String, String> map = new HashMap<String, String>();
				map.put("real_name", realName.getText().toString());
				map.put("school_name", schoolName.getText().toString());
				map.put("clzs_name", clzsName.getText().toString());
				eventBack.okClick(this, map);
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
