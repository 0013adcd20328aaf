// Stand-in for the android-wheel picker widgets (com.gghl.view.wheelcity): no registry serves them.
package com.gghl.view.wheelcity;

/**
 * 滚轮当前项改变时回调。
 */
public interface OnWheelChangedListener {

    /**
     * @param wheel 改变的滚轮
     * @param oldValue 原来的位置
     * @param newValue 新的位置（wheel.getCurrentItem() 已经是它）
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
