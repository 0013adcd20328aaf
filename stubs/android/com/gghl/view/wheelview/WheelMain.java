// Stand-in for the android-wheel picker widgets (com.gghl.view.wheelview): no registry serves them.
package com.gghl.view.wheelview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gghl.view.wheelcity.OnWheelChangedListener;
import com.gghl.view.wheelcity.WheelView;
import com.gghl.view.wheelcity.adapters.ArrayWheelAdapter;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日三个滚轮的日期选择器。
 * 三个滚轮由本类创建，作为一行加在传入的 view（须是 ViewGroup）的最后。
 */
public class WheelMain {

    /**
     * Year and month changes rebuild the day wheel for that month's length and clamp the selected
     * day, so the 31st becomes the 30th in a 30-day month; initDateTimePicker fills all three
     * wheels and must run before getTime.
     */
    private static int START_YEAR = 1990;
    private static int END_YEAR = 2100;

    /** 屏幕高度，用来定滚轮字号 */
    public int screenheight;

    private final WheelView wv_year;
    private final WheelView wv_month;
    private final WheelView wv_day;
    private int startYear = START_YEAR;

    public WheelMain(View view) {
        LinearLayout wheels = new LinearLayout(view.getContext());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wv_year = addWheel(wheels);
        wv_month = addWheel(wheels);
        wv_day = addWheel(wheels);
        ((ViewGroup) view).addView(wheels, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 年、月变了，天数跟着变
        OnWheelChangedListener updateDays = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        wv_year.addChangingListener(updateDays);
        wv_month.addChangingListener(updateDays);
    }

    public static void setSTART_YEAR(int year) {
        START_YEAR = year;
    }

    public static void setEND_YEAR(int year) {
        END_YEAR = year;
    }

    /**
     * @param year 年
     * @param month 月，从 0 开始（Calendar.MONTH）
     * @param day 日，从 1 开始
     */
    public void initDateTimePicker(int year, int month, int day) {
        if (screenheight > 0) {
            float size = screenheight / 40f;
            wv_year.setTextSize(size);
            wv_month.setTextSize(size);
            wv_day.setTextSize(size);
        }
        startYear = START_YEAR;
        wv_year.setViewAdapter(numbers(startYear, END_YEAR, "年"));
        wv_year.setCurrentItem(year - startYear);
        wv_month.setViewAdapter(numbers(1, 12, "月"));
        wv_month.setCurrentItem(month);
        updateDays();
        wv_day.setCurrentItem(day - 1);
    }

    /** 选中的日期，yyyy-MM-dd */
    public String getTime() {
        return String.format(Locale.US, "%04d-%02d-%02d", startYear + wv_year.getCurrentItem(),
                wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(startYear + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = wv_day.getCurrentItem();
        wv_day.setViewAdapter(numbers(1, days, "日"));
        wv_day.setCurrentItem(Math.min(day, days - 1));
    }

    private static WheelView addWheel(LinearLayout parent) {
        WheelView wheel = new WheelView(parent.getContext());
        wheel.setVisibleItems(5);
        parent.addView(wheel, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private ArrayWheelAdapter<String> numbers(int from, int to, String unit) {
        String[] items = new String[Math.max(0, to - from + 1)];
        for (int i = 0; i < items.length; i++) {
            items[i] = (from + i) + unit;
        }
        return new ArrayWheelAdapter<String>(wv_year.getContext(), items);
    }
}
