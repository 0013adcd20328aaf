/*
 * Home screen fragment shown inside MainActivity, combining a top banner carousel, three mid
 * banner images, process-type shortcut buttons, a factory search box and two short lists of
 * certified factories and experts read from the local xUtils database. initData finds the views,
 * builds the carousel pages and dot indicators through initHomeAds, and attaches adapters filled
 * by loadHotFactories and loadHotExperts. A Handler advances the carousel every 5 seconds, and
 * onResume and onPause start and stop it through the isRunning flag. The carousel's page listener
 * and that handler share lastPosition, which tracks the selected page. One onClick routes every
 * button and image tap by view id to another tab, a login check, or an activity launch.
 */
package cn.nordalor.chengjiao.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import cn.nordalor.base.BaseFragment;
import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.activity.ExpertActivity;
import cn.nordalor.chengjiao.activity.ExpertDetailActivity;
import cn.nordalor.chengjiao.activity.FactoryActivity;
import cn.nordalor.chengjiao.activity.FactoryDetailActivity;
import cn.nordalor.chengjiao.activity.MainActivity;
import cn.nordalor.chengjiao.activity.UserIsFactoryActivity;
import cn.nordalor.chengjiao.activity.WebviewActivity;
import cn.nordalor.chengjiao.adapter.AdsAdapter;
import cn.nordalor.chengjiao.adapter.ExpertSetAdapter;
import cn.nordalor.chengjiao.adapter.FactorySetAdapter;
import cn.nordalor.chengjiao.adapter.InitWithDataFactorySetAdapter;
import cn.nordalor.chengjiao.bean.Mpu;
import cn.nordalor.chengjiao.bean.Supplier;
import cn.nordalor.chengjiao.vo.BannerSetVo;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Registered as the click listener for all buttons, the mid banner images and the two header rows,
 * so each new clickable view needs both a setOnClickListener call in initData and a case in
 * onClick.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private Button addBtn;
    private Button mainToOrderBtn;
    private Button mainToIsfactoryBtn;
    private Button mainToDabanBtn;
    private Button mainToBaogongbaoliaoBtn;
    private Button mainToLailiaojiagongBtn;
    private Button mainToTeshugongyiBtn;
    private Button mainToWeizhengBtn;
    private Button mainToChefengBtn;
    private Button mainToCaijianBtn;
    private Button mainTomoreBtn;
    private RelativeLayout mainToFactoryActivity;
    private RelativeLayout mainToExpertActivity;
    private FragmentManager magFragments;
    /**
     * Host activity, taken from onAttach; used to build intents and to call the host's top bar and
     * menu group methods.
     */
    private MainActivity con;
    private FragmentTransaction trsFragments;
    private ImageView bt1;
    private ImageView bt2;
    private ImageView bt3;
    /**
     * Carousel pages, one ImageView per top banner in the same order as the dots in
     * mainAdsPointGroup, so a page index is also a dot index.
     */
    private List<ImageView> homeAdsList;
    private ViewPager mainAdsVp;
    private AdsAdapter mainAdsAdapter;
    private LinearLayout mainAdsPointGroup;
    private SearchView svSearchFactory;
    /**
     * Extra key under which the submitted search text is put on the FactoryActivity intent.
     */
    public static final String FACTORY_SEARCH_KEY = "cn.nordalor.chengjiao.FACTORY_SEARCH_KEY";
    /**
     * Extra key under which a shortcut button's trimmed label is put on the FactoryActivity
     * intent.
     */
    public static final String PROCESS_TYPE_KEY = "cn.nordalor.chengjiao.PROCESS_TYPE_KEY";
    /**
     * Index of the selected carousel page; written by the page listener and read by the handler to
     * pick the next page.
     */
    private int lastPosition = 0;
    /**
     * When true, each handled message posts the next one 5 seconds later, which keeps the carousel
     * turning.
     */
    private boolean isRunning;
    private ExpertSetAdapter mainExpertAdapter;
    private FactorySetAdapter mainFactoryAdapter;
    private ListView mainHotFactoryLv;
    private ListView mainHotExpertLv;
    /**
     * Row limit for the hot factory query; the expert query has its own limit below.
     */
    private static final int HOT_FACTORIES_DISPLAY_COUNT = 2;
    private static final int HOT_EXPERTS_DISPLAY_COUNT = 2;

    private DbManager db;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity.
        con = (MainActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides the keyboard and drops focus from the search box so the screen does not open in
        // typing mode; svSearchFactory must already have been assigned by initData, or this throws
        // NullPointerException.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(svSearchFactory.getWindowToken(), 0);
        }
        svSearchFactory.clearFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the host's top bar while this screen is started; onStop makes it visible again, so
        // the two calls stay paired.
        con.initTopBarForGone();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops re-posting only; a message already queued still fires once, moves the pager one
        // page and then does not post again.
        if (CjApplication.mainTopBannerSet.size() > 1) {
            isRunning = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loop is kept alive only when there are at least two top banners. One message is
        // still sent unconditionally, so the pager moves once even when the flag stays false. A
        // message still pending from before the pause is dropped, so only one loop runs.
        if (CjApplication.mainTopBannerSet.size() > 1) {
            isRunning = true;
        }
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    public void onStop() {
        super.onStop();
        con.initTopBarForVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Uses reflection to set the support Fragment's private mChildFragmentManager field to
        // null after detaching. If the field name is absent, the lookup fails and the error is
        // rethrown unchecked from onDetach.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_homefrg_add:
                // Shows the add popup anchored on addBtn, passing the current token read through
                // the application context.
                Utils.showPopupMenu(context, addBtn, Utils.getTokenVo(x.app()));
                break;
            //做样单
            case R.id.bt_main_toOrder:
                // Switches to the order tab by checking that item in the host's menu group rather
                // than starting an activity.
                con.getMenugroup().check(R.id.orderFrg);
                break;
            //是工厂
            case R.id.bt_main_toIsfactory:
                // Opening the factory identity screen needs a stored token; with none, the user is
                // sent to the login flow instead.
                TokenVo token = Utils.getTokenVo(context);
                if (token != null) {
                    startActivity(new Intent(con, UserIsFactoryActivity.class));
                } else {
                    Utils.toLogin(context);
                }

                break;
            //打版
            case R.id.bt_main_toDaban:
                // The button's visible label, trimmed, is passed as the process type, so changing
                // a label's text also changes the value sent; for example "  X " is sent as "X".
                // The next six cases repeat this pattern.
                Intent factoryIntent = new Intent(con, FactoryActivity.class);
                factoryIntent.putExtra(HomeFragment.PROCESS_TYPE_KEY, ((Button)v).getText().toString().trim());
                startActivity(factoryIntent);
                break;
            //报工报料
            case R.id.bt_main_toBaogongbaoliao:
                factoryIntent = new Intent(con, FactoryActivity.class);
                factoryIntent.putExtra(HomeFragment.PROCESS_TYPE_KEY, ((Button)v).getText().toString().trim());
                startActivity(factoryIntent);
                break;
            //来料加工
            case R.id.bt_main_toLailiaojiagong:
                factoryIntent = new Intent(con, FactoryActivity.class);
                factoryIntent.putExtra(HomeFragment.PROCESS_TYPE_KEY, ((Button)v).getText().toString().trim());
                startActivity(factoryIntent);
                break;
            //特殊工艺
            case R.id.bt_main_toTeshugongyi:
                factoryIntent = new Intent(con, FactoryActivity.class);
                factoryIntent.putExtra(HomeFragment.PROCESS_TYPE_KEY, ((Button)v).getText().toString().trim());
                startActivity(factoryIntent);
                break;
            //围蒸
            case R.id.bt_main_toWeizheng:
                factoryIntent = new Intent(con, FactoryActivity.class);
                factoryIntent.putExtra(HomeFragment.PROCESS_TYPE_KEY, ((Button)v).getText().toString().trim());
                startActivity(factoryIntent);
                break;
            //车缝
            case R.id.bt_main_toChefeng:
                factoryIntent = new Intent(con, FactoryActivity.class);
                factoryIntent.putExtra(HomeFragment.PROCESS_TYPE_KEY, ((Button)v).getText().toString().trim());
                startActivity(factoryIntent);
                break;
            //裁剪
            case R.id.bt_main_toCaijian:
                factoryIntent = new Intent(con, FactoryActivity.class);
                factoryIntent.putExtra(HomeFragment.PROCESS_TYPE_KEY, ((Button)v).getText().toString().trim());
                startActivity(factoryIntent);
                break;
            case R.id.bt_main_tomore:
                // No process type extra is added here, unlike the labelled buttons above.
                startActivity(new Intent(con, FactoryActivity.class));
                break;
            case R.id.bt1:
                // bt1, bt2 and bt3 read mid banners at indices 0, 1 and 2, so the set needs at
                // least three entries when these are tapped.
                Intent intentbt1 = new Intent(con, WebviewActivity.class);
                intentbt1.putExtra("webViewUrl", CjApplication.mainMidBannerSet.get(0).getUrl());
                startActivity(intentbt1);
                break;
            case R.id.bt2:
                Intent intentbt2 = new Intent(con, WebviewActivity.class);
                intentbt2.putExtra("webViewUrl", CjApplication.mainMidBannerSet.get(1).getUrl());
                startActivity(intentbt2);
                break;
            case R.id.bt3:
                Intent intentbt3 = new Intent(con, WebviewActivity.class);
                intentbt3.putExtra("webViewUrl", CjApplication.mainMidBannerSet.get(2).getUrl());
                startActivity(intentbt3);
                break;
            case R.id.rl_main_toFactoryActivity:
                startActivity(new Intent(con, FactoryActivity.class));
                break;
            case R.id.rl_main_toExpertActivity:
                startActivity(new Intent(con, ExpertActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; every message uses what 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Wraps to the first page after the last one: with three banners, lastPosition 2 goes
            // to page 0, while 0 goes to 1. setCurrentItem fires onPageSelected, which updates
            // lastPosition for the next tick.
            if (lastPosition == CjApplication.mainTopBannerSet.size() - 1) {
                mainAdsVp.setCurrentItem(0);
            } else {
                mainAdsVp.setCurrentItem(lastPosition + 1);
            }
            if (isRunning) {
                // Re-posting from inside the handler forms the 5-second loop; onResume removes
                // pending what-0 messages first so two loops do not run at once.
                handler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    };

    private void initHomeAds() {
        // Builds one page and one dot per top banner in the same pass, so the pages and dots stay
        // aligned by index.
        for (int i = 0; i < CjApplication.mainTopBannerSet.size(); i++) {
            final BannerSetVo banner = CjApplication.mainTopBannerSet.get(i);
            ImageView image = new ImageView(con);
            x.image().bind(image, banner.getImg());
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(con, WebviewActivity.class);
                    intent.putExtra("webViewUrl", banner.getUrl());
                    // A URL of "#" marks a banner without a link; the intent is built but not
                    // started.
                    if (!banner.getUrl().equals("#")) {
                        startActivity(intent);
                    }
                }
            });
            homeAdsList.add(image);

            ImageView point = new ImageView(con);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Layout param margins are raw pixels, so the dot spacing does not scale with screen
            // density.
            params.rightMargin = 10;
            params.leftMargin = 10;
            point.setLayoutParams(params);
            point.setBackgroundResource(R.drawable.point_bg);
            // Only the first dot starts enabled, matching the pager's initial page 0 and the
            // initial lastPosition of 0.
            if (i == 0) {
                point.setEnabled(true);
            } else {
                point.setEnabled(false);
            }
            mainAdsPointGroup.addView(point);
        }
        mainAdsAdapter = new AdsAdapter(con, homeAdsList);
        mainAdsVp.setAdapter(mainAdsAdapter);
        mainAdsVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Enables the new page's dot and disables the previous one, then records the new
                // index for the next selection and for the handler.
                mainAdsPointGroup.getChildAt(position).setEnabled(true);
                mainAdsPointGroup.getChildAt(lastPosition).setEnabled(false);
                lastPosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied
        // here.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void initData(View view) {
        //初始化db
        db = x.getDb(CjApplication.daoConfig);
        svSearchFactory = (SearchView) view.findViewById(R.id.sv_searchFactory);
        addBtn = (Button) view.findViewById(R.id.bt_homefrg_add);
        mainAdsVp = (ViewPager) view.findViewById(R.id.vp_main_ads);
        mainAdsPointGroup = (LinearLayout) view.findViewById(R.id.ll_main_adsPointGroup);
        mainToOrderBtn = (Button) view.findViewById(R.id.bt_main_toOrder);
        mainToIsfactoryBtn = (Button) view.findViewById(R.id.bt_main_toIsfactory);
        mainToDabanBtn = (Button) view.findViewById(R.id.bt_main_toDaban);
        mainToBaogongbaoliaoBtn = (Button) view.findViewById(R.id.bt_main_toBaogongbaoliao);
        mainToLailiaojiagongBtn = (Button) view.findViewById(R.id.bt_main_toLailiaojiagong);
        mainToTeshugongyiBtn = (Button) view.findViewById(R.id.bt_main_toTeshugongyi);
        mainToWeizhengBtn = (Button) view.findViewById(R.id.bt_main_toWeizheng);
        mainToChefengBtn = (Button) view.findViewById(R.id.bt_main_toChefeng);
        mainToCaijianBtn = (Button) view.findViewById(R.id.bt_main_toCaijian);
        mainTomoreBtn = (Button) view.findViewById(R.id.bt_main_tomore);
        bt1 = (ImageView) view.findViewById(R.id.bt1);
        bt2 = (ImageView) view.findViewById(R.id.bt2);
        bt3 = (ImageView) view.findViewById(R.id.bt3);
        mainToFactoryActivity = (RelativeLayout) view.findViewById(R.id.rl_main_toFactoryActivity);
        mainHotFactoryLv = (ListView) view.findViewById(R.id.lv_main_hotFactory);
        mainToExpertActivity = (RelativeLayout) view.findViewById(R.id.rl_main_toExpertActivity);
        mainHotExpertLv = (ListView) view.findViewById(R.id.lv_main_hotExpert);
        // The list must exist before initHomeAds runs, because that method appends to it and hands
        // it to the adapter.
        homeAdsList = new ArrayList<>();
        magFragments = getChildFragmentManager();
        // Called after the pager, dot group and list above are assigned, since it uses all three.
        initHomeAds();

        svSearchFactory.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting the search opens FactoryActivity with the query; returning true tells
                // the SearchView the submit has been handled.
                Intent intent = new Intent(getActivity(), FactoryActivity.class);
                intent.putExtra(FACTORY_SEARCH_KEY, query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView's default behaviour.
                return false;
            }
        });

        addBtn.setOnClickListener(this);
        mainToOrderBtn.setOnClickListener(this);
        mainToIsfactoryBtn.setOnClickListener(this);
        mainToDabanBtn.setOnClickListener(this);
        mainToBaogongbaoliaoBtn.setOnClickListener(this);
        mainToLailiaojiagongBtn.setOnClickListener(this);
        mainToTeshugongyiBtn.setOnClickListener(this);
        mainToWeizhengBtn.setOnClickListener(this);
        mainToChefengBtn.setOnClickListener(this);
        mainToCaijianBtn.setOnClickListener(this);
        mainTomoreBtn.setOnClickListener(this);
        mainToFactoryActivity.setOnClickListener(this);
        mainToExpertActivity.setOnClickListener(this);
        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);
        bt3.setOnClickListener(this);
        // Checks only that the set is non-empty but then reads indices 0, 1 and 2, so any
        // non-empty set must hold at least three entries.
        if (CjApplication.mainMidBannerSet.size() > 0) {
            x.image().bind(bt1, CjApplication.mainMidBannerSet.get(0).getImg());
            x.image().bind(bt2, CjApplication.mainMidBannerSet.get(1).getImg());
            x.image().bind(bt3, CjApplication.mainMidBannerSet.get(2).getImg());
        }
        // Both lists are filled by synchronous database queries on the calling thread, so each
        // shows at most two rows.
        mainFactoryAdapter = new InitWithDataFactorySetAdapter(con, loadHotFactories());
        mainHotFactoryLv.setAdapter(mainFactoryAdapter);
        mainExpertAdapter = new ExpertSetAdapter(con, loadHotExperts());
        mainHotExpertLv.setAdapter(mainExpertAdapter);

        mainHotFactoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FactoryDetailActivity.class);
                // A list position is mapped back to its row through the adapter, and that row's id
                // is sent as "factoryId".
                intent.putExtra("factoryId", mainFactoryAdapter.getFactory(position).getId());
                startActivity(intent);
            }
        });

        mainHotExpertLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ExpertDetailActivity.class);
                // Same mapping for experts, sent as "expertId".
                intent.putExtra("expertId", mainExpertAdapter.getMpu(position).getId());
                startActivity(intent);
            }
        });

        // Clears focus again after all views are wired, so the search box does not take focus when
        // the screen first appears.
        svSearchFactory.clearFocus();

    }


    /**
     * 获取热门工厂列表
     * 筛选出已认证的工厂, 按质量评分排序, 其次是交货评分
     */
    private List<Supplier> loadHotFactories() {
        // With true as the second argument, each xUtils orderBy sorts descending. Rows are ranked
        // by quality score, delivery score breaks ties, and only the top
        // HOT_FACTORIES_DISPLAY_COUNT certified rows are kept.
        List<Supplier> factories;
        try {
            factories = db.selector(Supplier.class)
                    .where("status", "=", "Certified")
                    .orderBy("quality_score", true)
                    .orderBy("delivery_score", true)
                    .limit(HOT_FACTORIES_DISPLAY_COUNT)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
            // A database failure is only logged, and the list shows as empty instead of the screen
            // failing.
            factories = new ArrayList<>();
        }
        return factories;
    }



    /**
     * 获取热门专家列表
     * 筛选出已认证的专家, 按工厂评分排序
     */
    private List<Mpu> loadHotExperts() {
        // Keeps the top HOT_EXPERTS_DISPLAY_COUNT certified experts, sorted by factory score in
        // descending order, with no tie-break column.
        List<Mpu> experts;
        try {
            experts = db.selector(Mpu.class)
                    .where("status", "=", "Certified")
                    .orderBy("factory_score", true)
                    .limit(HOT_EXPERTS_DISPLAY_COUNT)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
            // As for factories, a query failure gives an empty list and the failure is only
            // logged.
            experts = new ArrayList<>();
        }
        return experts;
    }

}
