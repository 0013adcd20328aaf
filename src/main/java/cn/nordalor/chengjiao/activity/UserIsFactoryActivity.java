/*
 * Shows a factory account screen with a header and six profile sections. The header holds the
 * stored user's portrait, display name and supplier certification label, plus a three-step row of
 * radio buttons. Each section carries a complete or incomplete label. init, called from onCreate,
 * opens the local database handle, binds every view and registers this activity as the click
 * listener. onStart fills the header from the Myinfo row matching the token's user id and rewrites
 * the section labels from a new UserInfoCompleteVo. Because onStart runs again whenever the screen
 * returns to the foreground, the labels are refreshed after a detail screen closes.
 */
package cn.nordalor.chengjiao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.bean.Myinfo;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.chengjiao.vo.UserInfoCompleteVo;
import cn.nordalor.util.Utils;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class UserIsFactoryActivity extends BaseActivty implements View.OnClickListener {

    private ImageView userisfactoryPortrait;
    private TextView userisfactoryFactoryName;

    /**
     * Progress steps. onStart only ever calls setChecked(true) on them, so they keep their layout
     * state until a stored profile switches them on.
     */
    private RadioButton userisfactoryIsRegister;
    private RadioButton userisfactoryIsCheck;
    private RadioButton userisfactoryIsReceive;
    /**
     * Shows the certification label chosen in onStart from the stored supplier status.
     */
    private TextView userisfactoryDoCheck;
    private TextView userisfactoryKnowflow;

    /**
     * Clickable section rows. Each is paired with a *Does label below that shows whether that
     * section is complete.
     */
    private RelativeLayout userisfactoryFactoryCondition;
    private RelativeLayout userisfactoryFactoryIntro;
    private RelativeLayout userisfactoryFactoryBusiness;
    private RelativeLayout userisfactoryFactoryAddress;
    private RelativeLayout userisfactoryFactoryLinkman;
    private RelativeLayout userisfactoryFactoryCard;

    private TextView userisfactoryFactoryConditionDoes;
    private TextView userisfactoryFactoryIntroDoes;
    private TextView userisfactoryFactoryBusinessDoes;
    private TextView userisfactoryFactoryAddressDoes;
    private TextView userisfactoryFactoryLinkmanDoes;
    private TextView userisfactoryFactoryCardDoes;

    /**
     * xUtils database handle, assigned in init and read in onStart.
     */
    private DbManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_user_is_factory);
        initTopBarForLeft("我是工厂");
        // This must run here, before onStart, because onStart dereferences db and every view field
        // that init assigns.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With no token there is no user id, so the header keeps its previous contents and only
        // the section labels below are refreshed.
        TokenVo token = Utils.getTokenVo(this);
        if (token != null) {
            try {
                // findFirst yields the first row whose id equals the token's user id, or null when
                // no such row is stored.
                Myinfo myinfo = db.selector(Myinfo.class).where("id", "=", token.getUserId()).findFirst();
                // Until the profile is stored, the header and steps stay as laid out.
                if (myinfo != null) {
                    x.image().bind(userisfactoryPortrait, myinfo.getHeaderImg(), CjApplication.imageOptionsCircle);
                    // Falls back to the login name only when the display name is null.
                    userisfactoryFactoryName.setText(myinfo.getName() == null ? myinfo.getLogin_name() : myinfo.getName());
                    // Status mapping, compared case-sensitively: null or NoCertified gives the
                    // not-certified label, and Certified gives the certified label and checks the
                    // second and third steps. Any other non-null value gives the forbidden label.
                    // For example, Certified ends with all three radio buttons checked, because
                    // the registration step is checked below for every stored profile.
                    if (myinfo.getSupplier_status() != null) {
                        if (myinfo.getSupplier_status().equals("NoCertified")) {
                            userisfactoryDoCheck.setText("未认证");
                        } else if (myinfo.getSupplier_status().equals("Certified")) {
                            userisfactoryDoCheck.setText("已认证");
                            userisfactoryIsCheck.setChecked(true);
                            userisfactoryIsReceive.setChecked(true);
                        } else {
                            userisfactoryDoCheck.setText("已禁止");
                        }
                    } else {
                        userisfactoryDoCheck.setText("未认证");
                    }
                    // A stored profile always counts as registered, whatever its status.
                    userisfactoryIsRegister.setChecked(true);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // A new instance is built on every onStart. Each is* flag picks the complete or incomplete
        // label for one section, and all six labels are rewritten each time.
        UserInfoCompleteVo userInfo = new UserInfoCompleteVo();
        if (userInfo.isCompleteSupplierBase()) {
            userisfactoryFactoryConditionDoes.setText("已完善");
        } else {
            userisfactoryFactoryConditionDoes.setText("未完善");
        }

        if (userInfo.isCompleteSummary()) {
            userisfactoryFactoryIntroDoes.setText("已完善");
        } else {
            userisfactoryFactoryIntroDoes.setText("未完善");
        }
        if (userInfo.isCompleteSupplierRegion()) {
            userisfactoryFactoryAddressDoes.setText("已完善");
        } else {
            userisfactoryFactoryAddressDoes.setText("未完善");
        }
        if (userInfo.isCompleteCard()) {
            userisfactoryFactoryCardDoes.setText("已完善");
        } else {
            userisfactoryFactoryCardDoes.setText("未完善");
        }
        if (userInfo.isCompleteSupplierLink()) {
            userisfactoryFactoryLinkmanDoes.setText("已完善");
        } else {
            userisfactoryFactoryLinkmanDoes.setText("未完善");
        }
        if (userInfo.isCompleteSupplierBusiness()) {
            userisfactoryFactoryBusinessDoes.setText("已完善");
        } else {
            userisfactoryFactoryBusinessDoes.setText("未完善");
        }
    }

    /**
     * Runs once from onCreate and has to finish before onStart. It opens db, looks up every view,
     * and makes this activity the listener for the portrait, the flow link and the six section
     * rows. The certification label and the radio buttons get no listener, so onClick never sees
     * them.
     */
    private void init() {
        db = x.getDb(CjApplication.daoConfig);

        userisfactoryPortrait = (ImageView) super.findViewById(R.id.iv_minehead_portrait_default);
        userisfactoryFactoryName = (TextView) super.findViewById(R.id.tv_minehead_userName);
        userisfactoryDoCheck = (TextView) super.findViewById(R.id.tv_minehead_doCheck);
        userisfactoryIsRegister = (RadioButton) super.findViewById(R.id.userisfactory_isRegister);
        userisfactoryIsCheck = (RadioButton) super.findViewById(R.id.userisfactory_isCheck);
        userisfactoryIsReceive = (RadioButton) super.findViewById(R.id.userisfactory_isReceive);
        userisfactoryKnowflow = (TextView) super.findViewById(R.id.userisfactory_knowflow);

        userisfactoryFactoryCondition = (RelativeLayout) super.findViewById(R.id.rl_userisfactory_factoryCondition);
        userisfactoryFactoryIntro = (RelativeLayout) super.findViewById(R.id.rl_userisfactory_factoryIntro);
        userisfactoryFactoryBusiness = (RelativeLayout) super.findViewById(R.id.rl_userisfactory_factoryBusiness);
        userisfactoryFactoryAddress = (RelativeLayout) super.findViewById(R.id.rl_userisfactory_factoryAddress);
        userisfactoryFactoryLinkman = (RelativeLayout) super.findViewById(R.id.rl_userisfactory_factoryLinkman);
        userisfactoryFactoryCard = (RelativeLayout) super.findViewById(R.id.rl_userisfactory_factoryCard);

        userisfactoryFactoryConditionDoes = (TextView) super.findViewById(R.id.tv_userisfactory_factoryCondition_does);
        userisfactoryFactoryIntroDoes = (TextView) super.findViewById(R.id.tv_userisfactory_factoryIntro_does);
        userisfactoryFactoryBusinessDoes = (TextView) super.findViewById(R.id.tv_userisfactory_factoryBusiness_does);
        userisfactoryFactoryAddressDoes = (TextView) findViewById(R.id.tv_userisfactory_factoryAddress_does);
        userisfactoryFactoryLinkmanDoes = (TextView) super.findViewById(R.id.tv_userisfactory_factoryLinkman_does);
        userisfactoryFactoryCardDoes = (TextView) super.findViewById(R.id.tv_userisfactory_factoryCard_does);

        userisfactoryPortrait.setOnClickListener(this);
        userisfactoryKnowflow.setOnClickListener(this);
        userisfactoryFactoryCondition.setOnClickListener(this);
        userisfactoryFactoryIntro.setOnClickListener(this);
        userisfactoryFactoryBusiness.setOnClickListener(this);
        userisfactoryFactoryAddress.setOnClickListener(this);
        userisfactoryFactoryLinkman.setOnClickListener(this);
        userisfactoryFactoryCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each section row starts UserIsFactoryDetailsActivity with its own titleNameCode extra in
        // the 11 to 16 range. The codes do not follow case order: address sends 16 and business
        // sends 13.
        switch (v.getId()) {
            case R.id.userisfactory_knowflow:
                Intent intent = new Intent(this, WebviewActivity.class);
                // The page address is passed under the webViewUrl key.
                intent.putExtra("webViewUrl", "http://workers.example/wx/customer/supplierIntro?from=singlemessage&isappinstalled=0&site=chengjiao");
                startActivity(intent);
                break;
            // The portrait falls through to the condition row, so tapping it opens the same detail
            // screen with code 11.
            case R.id.iv_minehead_portrait_default:
            case R.id.rl_userisfactory_factoryCondition:
                Intent intentfactoryCondition = new Intent(this, UserIsFactoryDetailsActivity.class);
                intentfactoryCondition.putExtra("titleNameCode", 11);
                startActivity(intentfactoryCondition);
                break;
            case R.id.rl_userisfactory_factoryIntro:
                Intent intentfactoryIntro = new Intent(this, UserIsFactoryDetailsActivity.class);
                intentfactoryIntro.putExtra("titleNameCode", 12);
                startActivity(intentfactoryIntro);
                break;
            case R.id.rl_userisfactory_factoryAddress:
                Intent intentfactoryAddress = new Intent(this, UserIsFactoryDetailsActivity.class);
                intentfactoryAddress.putExtra("titleNameCode", 16);
                startActivity(intentfactoryAddress);
                break;
            case R.id.rl_userisfactory_factoryBusiness:
                Intent intentfactoryBusiness = new Intent(this, UserIsFactoryDetailsActivity.class);
                intentfactoryBusiness.putExtra("titleNameCode", 13);
                startActivity(intentfactoryBusiness);
                break;
            case R.id.rl_userisfactory_factoryLinkman:
                Intent intentfactoryLinkman = new Intent(this, UserIsFactoryDetailsActivity.class);
                intentfactoryLinkman.putExtra("titleNameCode", 14);
                startActivity(intentfactoryLinkman);
                break;
            case R.id.rl_userisfactory_factoryCard:
                Intent intentfactoryCard = new Intent(this, UserIsFactoryDetailsActivity.class);
                intentfactoryCard.putExtra("titleNameCode", 15);
                startActivity(intentfactoryCard);
                break;
        }
    }

    // Swallow a touch-down that follows too quickly after the previous one
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // && binds tighter than ?:, so the event is consumed (true) only for a touch-down for
        // which Utils.doubleClick returns true. Thanks to short-circuiting, Utils.doubleClick is
        // called only for touch-downs, and every other event goes through normal dispatch.
        return ev.getAction() == MotionEvent.ACTION_DOWN
                && Utils.doubleClick(this) ? true : super
                .dispatchTouchEvent(ev);
    }
}
