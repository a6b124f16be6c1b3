package com.pelvelix.interfaces;

import android.app.Dialog;

/**
 * 弹窗数组回调方法接口
 */
public interface DialogActionClickEventBack {
    /**
     * 执行方法
     * @param parentDialog
     * @param position
     */
    public void actionClick(Dialog parentDialog, int position);

    /**
     * 取消方法
     * @param parentDialog
     */
    public void cancelClick(Dialog parentDialog);
}
