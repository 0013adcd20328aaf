/*
 * Hosts four bottom tabs (home, order, my orders and mine) in one container and swaps fragments as
 * the RadioGroup selection changes. init adds the home fragment, starts push and registers the app
 * id with WeChat. It then attaches the checked-change listener, which creates each tab's fragment
 * once, keeps it in a field and replaces the container with it. Other screens choose a tab either
 * through a towhere extra in the launch intent or by broadcasting one of the tag actions. Both
 * routes only check a radio button and let the listener do the swap. The activity also shows a
 * first-launch intro, checks for updates, exits on a double back press and forwards OK activity
 * results to the order fragments.
 */
package cn.nordalor.chengjiao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioGroup;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.fragment.HomeFragment;
import cn.nordalor.chengjiao.fragment.MineFragment;
import cn.nordalor.chengjiao.fragment.MyOrdersFragment;
import cn.nordalor.chengjiao.fragment.OrderFragment;
import cn.nordalor.util.GetNativeUtils;
import cn.nordalor.util.Utils;
import cn.nordalor.util.auto_update.UpdateChecker;

import com.baidu.android.pushservice.PushManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 *
 *         主页面 Fragment 只有四个地方用 在 MainActivity 里 进行加载
 *         首页，信息，资源，我的
 */
public class MainActivity extends BaseActivty {

    public final static String ORDERADDMUP = "OrderFragment.Addmpu";
    public final static String ORDERADDSUPPLIER = "OrderFragment.Addsupplier";

    public final static String MYORDERTOWARD = "MyOrderFragment.CheckToToward";
    public final static String MYORDERRECIVE = "MyOrderFragment.CheckToRecive";

    public final static String ORDERWITHOUTADDITION = "OrderFragment.Withoutaddition";

    /**
     * Each tag is both a possible value of the towhere launch extra and a broadcast action caught
     * by mReceiver, so either route selects the same tab.
     */
    public final static String ORDERFRAGMENT_TAG = "MAINACTIVITY_ORDERFRAGMENT_SKIP";
    public final static String HOMEFRAGMENT_TAG = "MAINACTIVITY_HOMEFRAGMENT_SKIP";
    public final static String MYORDERFRAGMENT_TAG = "MAINACTIVITY_MYORDERFRAGMENT_SKIP";
    public final static String MINEFRAGMENT_TAG = "MAINACTIVITY_MINEFRAGMENT_SKIP";

    private RadioGroup menugroup;
    /**
     * Tab fragments are created on their first selection and then reused; the home fragment is
     * created in init.
     */
    private HomeFragment hfragment; // 首页
    private MyOrdersFragment ifragment; // 我的订单
    private OrderFragment ofragment; // 我的申请
    private MineFragment mfragment; // 我
    public FragmentManager managerFragment;
    /**
     * The current transaction. A new one is begun for every tab change, because a transaction can
     * be committed only once.
     */
    private FragmentTransaction tFragments;

    private boolean isFirst = true;

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the very first run the flag is written as false and the intro screen is started on
        // top, while this activity still builds its layout underneath.
        isFirst = sp.getBoolean("isFirst", true);
        if (isFirst) {
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean("isFirst", false);
            ed.commit();
            startActivity(new Intent(MainActivity.this, AnimationFirstActivity.class));
        }
        setContentLayout(R.layout.activity_main);
        init();
        Intent reqintent = getIntent();
        Bundle bundle = reqintent.getExtras();

        // The towhere launch extra chooses the starting tab; checking a button fires the listener
        // set in init, which swaps the fragment.
        if (bundle != null) {
            String towhere = bundle.getString("towhere");
            switch (towhere) {
                case ORDERFRAGMENT_TAG:
                    // OrderFragment 需要expertID 或 factoryID
                    menugroup.check(R.id.orderFrg);

                    // 当为达人页面进入时
                    if (bundle.getInt("expertId") != 0) {
                        // ofragment exists here because the check above ran the listener, which
                        // creates it. A missing int extra reads as 0, so expertId wins when both
                        // are set, and factoryId is used only when expertId is absent or 0.
                        ofragment.setExpertId(bundle.getInt("expertId"));
                    } else if (bundle.getInt("factoryId") != 0) { // 当为工厂页面进入时
                        ofragment.setFactoryId(bundle.getInt("factoryId"));
                    }
                    break;

                case HOMEFRAGMENT_TAG:
                    // Home is already checked by init, and RadioGroup.check ignores the id that is
                    // already checked, so this leaves the current fragment in place.
                    menugroup.check(R.id.homeFrg);
                    break;

                case MYORDERFRAGMENT_TAG:
                    menugroup.check(R.id.informationFrg);
                    break;

                case MINEFRAGMENT_TAG:
                    menugroup.check(R.id.mineFrg);
                    break;

                default:
                    break;
            }
        }

        // Passes this activity and the address of a version file to UpdateChecker.checkForDialog.
        UpdateChecker.checkForDialog(this,
                "http://workers.example/app/android/versions.txt");
    }

    /**
     * Lets other screens switch tabs while this activity is alive; it is registered at the end of
     * init and removed in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case ORDERFRAGMENT_TAG:
                    menugroup.check(R.id.orderFrg);
                    break;

                case HOMEFRAGMENT_TAG:
                    menugroup.check(R.id.homeFrg);
                    break;

                case MYORDERFRAGMENT_TAG:
                    menugroup.check(R.id.informationFrg);
                    // ifragment is set by this point: either the check above created it through
                    // the listener, or it was created when the tab was selected earlier. It then
                    // receives the CheckToPos extra and a false isKeepViewPagerPos.
                    ifragment
                            .setCheckToPos(intent
                                    .getStringExtra("CheckToPos"));
                    ifragment.isKeepViewPagerPos = false;
                    break;

                case MINEFRAGMENT_TAG:
                    menugroup.check(R.id.mineFrg);
                    break;

                default:
                    break;
            }
        }
    };

    private void init() {
        menugroup = (RadioGroup) findViewById(R.id.menugroup);
        managerFragment = getSupportFragmentManager();
        // This first transaction adds rather than replaces because the container starts empty;
        // commitAllowingStateLoss commits it even after state has been saved.
        tFragments = managerFragment.beginTransaction();

        hfragment = new HomeFragment();
        tFragments.add(R.id.mainFlayout, hfragment).commitAllowingStateLoss();

        // 默认首页
        menugroup.check(R.id.homeFrg);

		/*
         * 百度推送；
		 */
        PushManager.startWork(getApplicationContext(),
                0,
                GetNativeUtils.getMetaValue(getApplicationContext(),
                        "baidu_pushservice_api_key"));

		/*
         * 微信初始化；
		 */
        IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(getApplicationContext(),
                "YOUR_WEIXIN_APP_ID", true);
        // Registers the same app id that LoginActivity uses for its authorization request.
        mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");

        // The listener is attached after home was checked, so that initial check triggers no
        // transaction. Each later change begins a new transaction, builds the chosen fragment if
        // needed, replaces the container with it and commits. Selecting my orders also calls
        // Utils.checkLoginAndStartLoginActivity after the replace.
        menugroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        tFragments = managerFragment.beginTransaction();
                        switch (group.getCheckedRadioButtonId()) {
                            case R.id.homeFrg: {
                                if (hfragment == null) {
                                    hfragment = new HomeFragment();
                                }
                                tFragments.replace(R.id.mainFlayout, hfragment);
                                break;
                            }
                            case R.id.orderFrg: {
                                if (ofragment == null) {
                                    ofragment = new OrderFragment();
                                }
                                tFragments.replace(R.id.mainFlayout, ofragment);
                                break;
                            }
                            case R.id.informationFrg: {
                                if (ifragment == null) {
                                    ifragment = new MyOrdersFragment();
                                }
                                tFragments.replace(R.id.mainFlayout, ifragment);

                                Utils.checkLoginAndStartLoginActivity(MainActivity.this);

                                break;
                            }

                            case R.id.mineFrg: {
                                if (mfragment == null) {
                                    mfragment = new MineFragment();
                                }
                                tFragments.replace(R.id.mainFlayout, mfragment);
                                break;
                            }
                            default:
                                break;
                        }
                        tFragments.commitAllowingStateLoss();
                    }
                });

        IntentFilter filter = new IntentFilter();
        filter.addAction(HOMEFRAGMENT_TAG);
        filter.addAction(ORDERFRAGMENT_TAG);
        filter.addAction(MYORDERFRAGMENT_TAG);
        filter.addAction(MINEFRAGMENT_TAG);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit the app. For example, a press at 10000 ms shows
            // the hint and stores 10000. A press at 11500 gives 1500, which is not over 2000, so
            // mApplication.exit() runs; a press at 12500 gives 2500 and shows the hint again. The
            // back key is always consumed.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                toast("再按退出橙蕉");
                mExitTime = System.currentTimeMillis();
            } else {
                mApplication.exit();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is consumed and does nothing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exposes the tab group, so other code can switch tabs by checking a button, which runs the
     * same listener.
     */
    public RadioGroup getMenugroup() {
        return menugroup;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each OK result goes to both order fragments that exist, whatever its request code, so
        // each fragment has to ignore codes it did not issue; results that are not OK are not
        // forwarded.
        if (resultCode == RESULT_OK) {
            if (ofragment != null) {
                ofragment.onActivityResult(requestCode, resultCode, data);
            }
            if (ifragment != null) {
                ifragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

        // Same touch filter as LoginActivity: a press that Utils.doubleClick flags is consumed.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (Utils.doubleClick(this)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(e);
    }
}
