/*
 * Application object holding process-wide state in static fields that screens read directly.
 * onCreate fills hard-coded category and region lookup maps, opens the "CjInfo" preferences, sets
 * up the image loaders and the database settings, and builds an identity string from the package
 * version. It also keeps a list of open activities, which BaseActivty adds to and removes from,
 * plus a slot for the current activity; exit() finishes every listed activity and then ends the
 * process. Most static fields are filled only in onCreate, so reading them before it has run gives
 * their initial values.
 */
package cn.nordalor.chengjiao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.ImageView;

import cn.nordalor.chengjiao.vo.BannerSetVo;
import cn.nordalor.configs.Configs;

import com.facebook.stetho.Stetho;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Instance methods here touch only static fields, so all of this state lives for the whole process
 * and is shared by every screen.
 */
@SuppressWarnings("SameParameterValue")
public class CjApplication extends Application {

    // 程序身份标识（版本名与版本号）
    public static String ID;
    // 新建集合用于管理Activity，在退出时销毁它们
    public static List<Activity> activityList = new LinkedList<Activity>();
    // 程序偏好设置文件
    public static SharedPreferences sp;
    // 商品种类
    public static String[] mOrderType = {""};
    // 商品品种种类数组，存放以上种类具体产品品种
    // map中元素为{key=商品类型名，value=对应品种数组}
    public static Map<String, String[]> mOrderVarietyMap = new HashMap<String, String[]>();
    // 工厂所在省份
    public static String[] mProvinceDatas = {""};
    //新建地址选择所用工厂所在地
    public static String[] mFactoryArea;
    // 工厂所在城市，无则为空
    // map元素以省份为key，对应省份的城市列表为value
    public static Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    // 工厂所在区县，无则为空
    public static Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
    // 订单所在省份，无则为空
    public static String[] mOrderProvinceDatas = {"广东省", "浙江省"};
    // 订单所在城市，无则为空
    // map元素以省份为key，对应省份的城市列表为value
    public static Map<String, String[]> mOrderCitisDatasMap = new HashMap<String, String[]>();
    // 订单所在区县，无则为空
    // map元素以城市为key，对应城市下区县的列表为value
    public static Map<String, String[]> mOrderAreaDatasMap = new HashMap<String, String[]>();

    // imageloader 显示圆形头像
    public static ImageOptions imageOptionsCircle;
    // imageloader通用显示方式
    public static ImageOptions imageOptionsCommon;
    // imageloader+对应的列表显示方式
    public static ImageOptions imageOptionsPlus;

    // 数据库配置
    public static DbManager.DaoConfig daoConfig;

    //主页banner配置
    public static List<BannerSetVo> mainTopBannerSet=new ArrayList<>();
    /**
     * The banner lists start empty and are never filled in this class.
     */
    public static List<BannerSetVo> mainMidBannerSet=new ArrayList<>();

    //mpu banner配置
    public static List<BannerSetVo> mpuBannerSet=new ArrayList<>();


    /**
     * Set in onCreate and returned by getApplication; null before onCreate runs.
     */
    private static Application application;
    /**
     * One static slot holding a strong reference to the last activity set, until removeActivity
     * clears it.
     */
    private static Activity currentActivity;


    @Override
    public void onCreate() {
        super.onCreate();
        // The inspection bridge opens the databases, preferences and traffic; debug builds only.
        if (BuildConfig.DEBUG) {
            Stetho.initializeWithDefaults(this);
        }

        application = this;

        initImageLoader(getApplicationContext());
        // 初始化所有配置文件，如各类组件所用数据
        mCitisDatasMap.put("", new String[]{""});
        mOrderVarietyMap.put("", new String[]{""});
        mAreaDatasMap.put("", new String[]{""});
        // 订单页面省市区
        mOrderCitisDatasMap.put("广东省", new String[]{"广州市"});
        mOrderCitisDatasMap.put("浙江省", new String[]{"杭州市"});
        mOrderAreaDatasMap.put("广州市", new String[]{"花都区", "荔湾区", "海珠区", "白云区", "增城市",
                "黄浦区", "南沙区", "天河区", "番禺区", "从化市", "越秀区", "萝岗区"});
        mOrderAreaDatasMap.put("杭州市", new String[]{"桐庐县", "建德市", "余杭区", "萧山区", "淳安县",
                "下城区", "富阳市", "滨江区", "拱墅区", "临安市", "江干区", "西湖区", "上城区"});

        // Private preferences file; BaseActivty copies this reference when each screen is created.
        sp = getSharedPreferences("CjInfo", MODE_PRIVATE);

        x.Ext.init(this);

        // Only the name and transaction setting are stored here; this builds a configuration, not
        // a connection.
        daoConfig = new DbManager.DaoConfig()
                .setDbName(Configs.DB_NAME_FULL)
                .setAllowTransaction(true);

        //    显示圆形
        imageOptionsCircle = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(40))
                        // 如果ImageView的大小不是定义为wrap_content, 不要crop.
                .setCrop(true)
                        // 加载中或错误图片的ScaleType
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.common_defaultportrait_small)
                .setFailureDrawableId(R.drawable.common_defaultportrait_small)
                .build();

        //    显示方形
        imageOptionsCommon = new ImageOptions.Builder()
                        // 如果ImageView的大小不是定义为wrap_content, 不要crop.
                .setCrop(false)
                        // 加载中或错误图片的ScaleType
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.common_lodingimg)
                .setFailureDrawableId(R.drawable.common_lodingimg)
                .build();
        
        //    显示不加载方形
        imageOptionsPlus = new ImageOptions.Builder()
                        // 如果ImageView的大小不是定义为wrap_content, 不要crop.
                .setCrop(false)
                        // 加载中或错误图片的ScaleType
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.common_bg_pluspicture)
                .setFailureDrawableId(R.drawable.common_bg_pluspicture)
                .build();

        //appcation ID
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);
            // For example versionName "1.2" and versionCode 5 give "sbd/workers-V1.2;code=5".
            ID = "sbd/workers-V" + packageInfo.versionName + ";code=" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure ID keeps its initial null.
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        // Android does not call this on real devices, so no cleanup may depend on it.
        super.onTerminate();
    }


    /**
     * 添加Activity到容器中
     */
    public void addActivity(Activity activity) {
        // Each screen takes itself out again when it is destroyed (removeActivity).
        activityList.add(activity);
    }

    /**
     * 从容器中移除Activity（它登记过几次都移除），它若是当前Activity也一并清掉；销毁时调用
     */
    public void removeActivity(Activity activity) {
        // removeAll with a singleton drops every occurrence, which covers a screen that registered
        // more than once.
        activityList.removeAll(Collections.singleton(activity));
        // Compares references, so only this exact instance is cleared.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exit() {
        // finish() only schedules destruction, so removeActivity does not run while this loop
        // iterates the list.
        try {
            for (Activity activity : activityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if a finish call throws; activities after the failing one are then not
            // finished before the process ends.
            System.exit(0);
        }
    }

    /**
     * 追踪内存
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only asks the runtime to collect; it does not guarantee memory is freed.
        System.gc();
    }

    /**
     * 使用UNIVERSALIMGLOADER解析图片
     * picPath+/workers/Cache
     */
    public static void initImageLoader(Context context) {
        // android.permission.WRITE_EXTERNAL_STORAGE
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "workers/Cache");
        Log.d("cacheDir", cacheDir.getPath());
        // Three loader threads below normal priority, newest requests served first, disk cache
        // without a size limit under MD5 file names, and one cached size per image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new UnlimitedDiscCache(cacheDir)).writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }

    public static Application getApplication() {
        return application;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        CjApplication.currentActivity = currentActivity;
    }
}
