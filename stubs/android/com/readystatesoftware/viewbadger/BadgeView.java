// Stand-in for android-viewbadger (com.readystatesoftware.viewbadger): no registry serves it.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 显示在别的控件角上的小红点/数字。
 */
public class BadgeView extends TextView {

    /**
     * A plain TextView; hide only sets GONE.
     */
    public BadgeView(Context context) {
        super(context);
    }

    /** 隐藏角标 */
    public void hide() {
        setVisibility(View.GONE);
    }
}
