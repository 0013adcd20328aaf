/*
 * Static helpers that read app and device state (manifest meta-data, the installed version name,
 * the last known position), plus a helper that sizes a ListView to the full height of its rows.
 * getDistance is built on getMyPos, which picks the newest cached position across all location
 * providers. When data or permission is missing, both report it with a plain value (0 or null)
 * rather than an exception. Methods without a Context parameter use
 * CjApplication.getApplication().
 */
package cn.nordalor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.nordalor.chengjiao.CjApplication;

/**
 * 读取本机信息（manifest配置、版本、位置）及界面辅助方法
 */
public class GetNativeUtils {

    /**
     * 读取manifest中application下的meta-data值，没有时返回null
     */
    public static String getMetaValue(Context context, String metaKey) {
        // Null input gives null, the same answer as a missing key, so callers need only one check.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application element declares no meta-data at all.
            if (ai.metaData != null) {
                Object value = ai.metaData.get(metaKey);
                // Manifest meta-data values can be numbers or booleans as well as strings, so the
                // Object is turned into text with toString.
                return value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 当前安装的版本名
     */
    public static String getVersionName() throws Exception {
        Context context = CjApplication.getApplication();
        // A NameNotFoundException from the package lookup is passed to the caller through throws
        // Exception.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * ListView放在ScrollView里只显示一行，按所有行的高度重设ListView的高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // 宽度已知时按宽度测量，换行的文字才能算出正确高度
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Every row is inflated fresh (no convertView) just to be measured, so a long adapter
        // builds one view per row here.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example, 3 rows of 50px with a 2px divider give 150
        // + 2*2 = 154. With zero rows, Math.max stops a negative divider count and the height is
        // 0.
        int height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        // A ListView that has not been added to a parent has no layout params yet, so new ones are
        // built with the computed height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        listView.setLayoutParams(params);
    }

    /**
     * 本机到给定经纬度的距离（公里）；位置未知或经纬度无效时返回0，
     * 不足1公里按1公里算（0表示未知）
     */
    public static int getDistance(String latitude, String longitude) {
        double[] myPos = getMyPos();
        if (myPos == null || latitude == null || longitude == null) {
            return 0;
        }
        double lat;
        double lng;
        try {
            // trim lets values with surrounding blanks parse. A value that does not parse counts
            // as unknown and gives 0, the same as no position.
            lat = Double.parseDouble(latitude.trim());
            lng = Double.parseDouble(longitude.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
        float[] results = new float[1];
        // results[0] receives the distance in metres.
        Location.distanceBetween(myPos[0], myPos[1], lat, lng, results);
        // The distance is rounded to whole kilometres: 1,499 m gives 1 and 1,500 m gives 2. 300 m
        // rounds to 0 but is raised to 1, so 0 keeps meaning "unknown".
        return Math.max(1, Math.round(results[0] / 1000f));
    }

    /**
     * 本机最近一次的位置，[0]为纬度，[1]为经度；未知时返回null
     */
    public static double[] getMyPos() {
        LocationManager lm = (LocationManager) CjApplication.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        // getAllProviders also lists disabled providers. Each provider's cached fix is compared,
        // and the one with the latest timestamp wins, whatever its accuracy.
        for (String provider : lm.getAllProviders()) {
            Location location;
            // Without location permission, the first provider that throws SecurityException ends
            // the whole lookup with null. A provider the manager rejects with
            // IllegalArgumentException is only skipped.
            try {
                location = lm.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // 没有定位权限
                return null;
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            return null;
        }
        // Index 0 is latitude and index 1 is longitude, the order getDistance passes to
        // distanceBetween.
        return new double[] { best.getLatitude(), best.getLongitude() };
    }
}
