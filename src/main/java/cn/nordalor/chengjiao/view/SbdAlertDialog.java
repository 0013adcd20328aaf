package cn.nordalor.chengjiao.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示框：builder()之后链式设置标题、内容和按钮，再show()。
 * 只显示设置过的按钮；点按钮先执行它的listener，然后关闭提示框。
 */
public class SbdAlertDialog {

    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public SbdAlertDialog(Context context) {
        this.context = context;
    }

    public SbdAlertDialog builder() {
        builder = new AlertDialog.Builder(context);
        return this;
    }

    public SbdAlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public SbdAlertDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public SbdAlertDialog setCancelable(boolean cancel) {
        builder.setCancelable(cancel);
        return this;
    }

    public SbdAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, new ButtonListener(listener));
        return this;
    }

    public SbdAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, new ButtonListener(listener));
        return this;
    }

    public void show() {
        dialog = builder.create();
        dialog.show();
    }

    /**
     * 把按钮点击转给View.OnClickListener，AlertDialog随后自己关闭
     */
    private class ButtonListener implements DialogInterface.OnClickListener {
        private final View.OnClickListener listener;

        ButtonListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface d, int which) {
            if (listener != null) {
                listener.onClick(dialog.getButton(which));
            }
        }
    }
}
