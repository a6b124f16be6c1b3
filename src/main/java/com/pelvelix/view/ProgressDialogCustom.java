/*
 * Shows a centered loading dialog with a message that can be changed.
 */
package com.pelvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.pelvelix.dddd.R;

public class ProgressDialogCustom extends Dialog
{
  private TextView tvMsg = null;

  public ProgressDialogCustom(Context context)
  {
    super(context, R.style.CustomProgressDialog);
    // The content is set in the constructor rather than in onCreate, so tvMsg exists and
    // setMessage works right after construction, before show() is called.
    setContentView(R.layout.progressdialog);

    getWindow().getAttributes().gravity = Gravity.CENTER;
    tvMsg = ((TextView)findViewById(R.id.id_tv_loadingmsg));
  }

  public ProgressDialogCustom(Context context, int theme)
  {
    super(context, theme);
    setContentView(R.layout.progressdialog);

    getWindow().getAttributes().gravity = Gravity.CENTER;
    tvMsg = ((TextView)findViewById(R.id.id_tv_loadingmsg));
  }

  public void setMessage(String strMessage)
  {
    // The null check guards against a layout that has no message view.
    if (this.tvMsg != null)
      this.tvMsg.setText(strMessage);
  }
}
