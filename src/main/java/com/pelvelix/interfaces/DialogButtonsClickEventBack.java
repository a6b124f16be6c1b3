package com.pelvelix.interfaces;

import android.app.Dialog;

/**
 * 弹出框二个按钮回调方法接口
 */
public interface DialogButtonsClickEventBack {

    /**
     * 取消方法回调
     * @param data
     */
    public void cancelClick(Object data);
    /**
     * 执行方法回调
     * @param parentDialog
     * @param data
     */
    public void okClick(Dialog parentDialog, Object data);
}
