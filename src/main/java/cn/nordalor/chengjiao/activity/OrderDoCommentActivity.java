/*
 * Shows the order comment layout under a title bar set up by initTopBarForLeft with the title 评价,
 * and INTENT_EXTRA_ORDER names an intent extra key.
 */
package cn.nordalor.chengjiao.activity;

import android.os.Bundle;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.R;

public class OrderDoCommentActivity extends BaseActivty {

    protected static final String INTENT_EXTRA_ORDER = "INTENT_EXTRA_COMMENT_ORDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_order_buyer_comment);
        initTopBarForLeft("评价");
    }
}
