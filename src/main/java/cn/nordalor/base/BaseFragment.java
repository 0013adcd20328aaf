package cn.nordalor.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.nordalor.chengjiao.CjApplication;

/**
 * 所有Fragment的基类：onCreateView中先用initView建界面，再用initData绑定数据，
 * 所以initData在onActivityCreated和onStart之前运行。
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    // 程序偏好设置文件（CjInfo）
    protected SharedPreferences sp;
    // 屏幕宽度（像素）
    protected int mScreenWidth;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        sp = CjApplication.sp;
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        mScreenWidth = metric.widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater);
        initData(view);
        return view;
    }

    /**
     * 建立界面
     */
    protected abstract View initView(LayoutInflater inflater);

    /**
     * 初始化界面数据
     */
    public abstract void initData(View view);
}
