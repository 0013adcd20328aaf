/*
 * Loads the URL passed in the webViewUrl extra into a WebView and keeps later navigation inside
 * it. Each time a page reports its title, that title becomes the top bar text and picks a jump
 * button. Titles containing 工厂, 专家 or 订单 open the factory list, the expert list or factory sign-up
 * (sign-up needs a token, else login); other titles hide the button. The back key walks the page
 * history before leaving the screen.
 */
package cn.nordalor.chengjiao.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.util.Utils;

import org.apache.commons.lang.StringUtils;

public class WebviewActivity extends BaseActivty {
    private WebView lodeHtml;
    private String title;
    private Button skipBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_webview);
        init();
        String url = getIntent().getStringExtra("webViewUrl");
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                initTopBarForLeft(title);  //设置标题
                // Checks run in order and the first match wins, so a title such as 工厂订单 gets 找工厂.
                // A null title matches none, because StringUtils.contains returns false for null,
                // so the button is hidden.
                if (StringUtils.contains(title, "工厂")) {
                    skipBtn.setVisibility(View.VISIBLE);
                    skipBtn.setText("找工厂");
                    // The listener is set again on each matching title, so the button acts for the
                    // latest page rather than an earlier one.
                    skipBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(WebviewActivity.this, FactoryActivity.class));
                            finish();

                        }
                    });
                } else if (StringUtils.contains(title, "专家")) {
                    skipBtn.setVisibility(View.VISIBLE);
                    skipBtn.setText("找专家");
                    skipBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(WebviewActivity.this, ExpertActivity.class));
                            finish();
                        }
                    });
                } else if (StringUtils.contains(title, "订单")) {
                    skipBtn.setVisibility(View.VISIBLE);
                    skipBtn.setText("工厂入驻");
                    skipBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TokenVo token = Utils.getTokenVo(WebviewActivity.this);
                            // Joining as a factory needs a signed-in user; without a token the
                            // login screen opens and this page stays open.
                            if (token != null) {
                                startActivity(new Intent(WebviewActivity.this, UserIsFactoryActivity.class));
                                finish();

                            } else {
                                Utils.toLogin(WebviewActivity.this);
                            }
                        }
                    });
                } else {
                    // A page that matches none has no jump button.
                    skipBtn.setVisibility(View.GONE);
                }
            }
        };

        lodeHtml.setWebChromeClient(wvcc);
        lodeHtml.loadUrl(url);
    }

    private void init() {


        lodeHtml = (WebView) findViewById(R.id.wv_lodeHtml);
        skipBtn = (Button) findViewById(R.id.bt_webview_skip);
        lodeHtml.getSettings().setJavaScriptEnabled(true);
        // Cached content is used whenever present, even if expired; the network is used only when
        // nothing is cached.
        lodeHtml.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        lodeHtml.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        lodeHtml.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        lodeHtml.getSettings().setLoadWithOverviewMode(true);
        lodeHtml.getSettings().setLoadsImagesAutomatically(true);
        lodeHtml.getSettings().setUseWideViewPort(true);

        lodeHtml.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading back on once the page is done; this matters only where it
                // was switched off below for pre-KitKat devices.
                if (!lodeHtml.getSettings().getLoadsImagesAutomatically()) {
                    lodeHtml.getSettings().setLoadsImagesAutomatically(true);
                }

            }


        });

        // Overrides the setting made above. Before KitKat, images wait until onPageFinished, so
        // text appears first; from KitKat on, they load with the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            lodeHtml.getSettings().setLoadsImagesAutomatically(true);
        } else {
            lodeHtml.getSettings().setLoadsImagesAutomatically(false);
        }


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through the page history first; only when there is none does the activity
        // handle the key and close as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && lodeHtml.canGoBack()) {
            lodeHtml.goBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

}
