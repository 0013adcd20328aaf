/*
 * Base screen that the app's activities extend. onCreate locks the screen to portrait, installs a
 * shared layout with an action bar above a content frame, and caches the application, its
 * preferences and the display size. A subclass then calls setContentLayout(int) to inflate its own
 * layout into that frame, which also registers the activity in the application's list until
 * onDestroy removes it. Resume and pause report to the analytics agent, and resume also records
 * the activity as the application's current one. The initTopBar methods set the action bar to a
 * header style and fill its slots, with a default left button that finishes the activity.
 */
package cn.nordalor.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.view.SbdActionBar;
import cn.nordalor.util.Utils;

import com.umeng.analytics.MobclickAgent;

/**
 * Every protected field is assigned in onCreate, so subclasses must call super.onCreate before
 * touching them.
 */
public class BaseActivty extends FragmentActivity {

    /**
     * Looked up in onCreate; every initTopBar method uses it without a null check, so they work
     * only after super.onCreate.
     */
    protected SbdActionBar mActionBar;
    /**
     * Null until setContentLayout(int) runs; the View overload adds nothing while it is null.
     */
    protected FrameLayout mContentArea;

    // 程序数据类
    protected CjApplication mApplication;
    /**
     * Same object as the static CjApplication.sp, which the application assigns in its own
     * onCreate before any activity is created.
     */
    protected SharedPreferences sp;
    //屏幕相关
    protected int mScreenWidth;
    /**
     * Pixel size of the default display, read once in onCreate and never refreshed.
     */
    protected int mScreenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.baseactivity_actionbar);
        mActionBar = (SbdActionBar) super.findViewById(R.id.actionbar);
        // Throws ClassCastException if the application object is not a CjApplication.
        mApplication = (CjApplication) getApplicationContext();
        sp = CjApplication.sp;

        // 为屏幕信息赋值
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
        mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计页面时长
        MobclickAgent.onResume(this);
        // Every resume overwrites the current activity. Pause never clears it, so it can point at
        // a paused activity; onDestroy clears it.
        CjApplication.setCurrentActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every registration of this activity and clears the current-activity slot if it
        // still points here.
        mApplication.removeActivity(this);
    }

    /**
     * Only this overload sets mContentArea and registers the activity in activityList (until
     * onDestroy). Calling it twice adds a second layout and registers the activity twice.
     */
    public void setContentLayout(int id) {
        // The frame comes from the base layout set in onCreate, not from the subclass layout.
        mContentArea = (FrameLayout) findViewById(R.id.contentarea);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout_ attributes are ignored and addView
        // applies default FrameLayout parameters.
        View view = inflater.inflate(id, null);
        // Without a content area the inflated view is dropped and the activity is not registered.
        if (mContentArea != null) {
            mContentArea.addView(view);
            //新建的activiy创建时添加到CjApplication.activityList里面
            mApplication.addActivity(this);
            Log.v("AppManager", "AppManager 添加actiivty！！" + this.getLocalClassName());
        }
    }

    /**
     * Adds a ready view without inflating and without registering the activity; does nothing
     * unless the int overload already set mContentArea.
     */
    public void setContentLayout(View view) {
        if (mContentArea != null) {
            mContentArea.addView(view);
        }
    }


    /**
     * Inner class, so finish() ends the enclosing activity; used as the default back button by the
     * initTopBar methods.
     */
    public class OnLeftButtonClickListener implements SbdActionBar.onLeftImageButtonClickListener {

        @Override
        public void onClick() {
            finish();
        }
    }

    /**
     * Toast控件
     *
     * @param result
     */
    protected void toast(String result) {
        Utils.ShowToast(this, result);
    }


    public void initTopBarForOnlyTitle(String title) {
        mActionBar.init(SbdActionBar.HeaderStyle.DEFAULT_TITLE);
        mActionBar.setDefaultTitle(title);
    }

    /**
     * The same name goes to both setters; the right slot gets a text button in textColor.
     */
    public void initTopBarForBoth(String name, String rightText, int textColor,
                                  SbdActionBar.onRightImageButtonClickListener onRightImageButtonClickListener) {
        mActionBar.init(SbdActionBar.HeaderStyle.TITLE_DOUBLE_IMAGEBUTTON);
        mActionBar.setTitleAndLeftImageButton(name, R.drawable.actionbar_toback,
                new OnLeftButtonClickListener());
        mActionBar.setTitleAndRightButton(name, textColor, rightText,
                onRightImageButtonClickListener);
    }

    public void initTopBarForBoth(String name, int rightId, SbdActionBar.onRightImageButtonClickListener onRightImageButtonClickListener) {
        mActionBar.init(SbdActionBar.HeaderStyle.TITLE_DOUBLE_IMAGEBUTTON);
        mActionBar.setTitleAndLeftImageButton(name, R.drawable.actionbar_toback,
                new OnLeftButtonClickListener());
        mActionBar.setTitleAndRightImageButton(name, rightId,
                onRightImageButtonClickListener);
    }

    /**
     * The left slot gets image id 0 and no listener, and the action bar is returned as a View.
     */
    public View initTopBarForRight(String name, int rightId, SbdActionBar.onRightImageButtonClickListener onRightImageButtonClickListener) {
        mActionBar.init(SbdActionBar.HeaderStyle.TITLE_DOUBLE_IMAGEBUTTON);
        mActionBar.setTitleAndLeftImageButton(name, 0,
                null);
        mActionBar.setTitleAndRightImageButton(name, rightId,
                onRightImageButtonClickListener);
        return mActionBar;
    }

    /**
     * Only the left slot is filled; the right slot is left as the style sets it.
     */
    public void initTopBarForLeft(String name) {
        mActionBar.init(SbdActionBar.HeaderStyle.TITLE_DOUBLE_IMAGEBUTTON);
        mActionBar.setTitleAndLeftImageButton(name, R.drawable.actionbar_toback,
                new OnLeftButtonClickListener());
    }

    /**
     * Uses the caller's image and listener instead of the default back button.
     */
    public void initTopBarForLeft(String name, int imgId, SbdActionBar.onLeftImageButtonClickListener onLeftImageButtonClickListener) {
        mActionBar.init(SbdActionBar.HeaderStyle.TITLE_DOUBLE_IMAGEBUTTON);
        mActionBar.setTitleAndLeftImageButton(name, imgId, onLeftImageButtonClickListener);
    }

    /**
     * Both side slots get a null title; the middle image button carries the header.
     */
    public void initTopBarForMidAndBoth(int resImgId, SbdActionBar.onMiddleImageButtonClickListener onMiddleImageButtonClickListener,
                                        int rightImgId, SbdActionBar.onRightImageButtonClickListener onRightImageButtonClickListener
    ) {
        mActionBar.init(SbdActionBar.HeaderStyle.MIDDLE_DOUBLE_IMAGEBUTTON);
        mActionBar.setMidImageButton(resImgId, onMiddleImageButtonClickListener);
        mActionBar.setTitleAndLeftImageButton(null, R.drawable.actionbar_toback,
                new OnLeftButtonClickListener());
        mActionBar.setTitleAndRightImageButton(null, rightImgId,
                onRightImageButtonClickListener);
    }

    /**
     * Only changes visibility; the header style and slots stay as they were.
     */
    public void initTopBarForGone() {
        mActionBar.setVisibility(View.GONE);
    }

    public void initTopBarForVisible() {
        mActionBar.setVisibility(View.VISIBLE);
    }

}
