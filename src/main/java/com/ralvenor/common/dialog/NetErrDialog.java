/*
 * An alert reporting a network failure, with one positive button that only dismisses it.
 */
package com.ralvenor.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;

public class NetErrDialog extends AlertDialog {

    public NetErrDialog(Activity activity) {
        super(activity);
        setTitle("网络异常");
        setMessage("网络连接失败，请检查网络后重试");
        setButton(BUTTON_POSITIVE, "确定", (dialog, which) -> dismiss());
    }
}
