/*
 * Shows a shop account screen: a header with the stored user's portrait and display name, and six
 * profile sections each labelled complete or incomplete. init, called from onCreate, opens the
 * database handle, binds the views, hides the certification label and registers this activity as
 * listener for the portrait and the six rows. onStart fills the header from the Myinfo row
 * matching the token's user id and rewrites the six labels from a new UserInfoCompleteVo on each
 * return to the foreground. Every click opens UserIsFactoryDetailsActivity with a section code
 * from 21 to 26.
 */
package cn.nordalor.chengjiao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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

public class UserIsShopActivity extends BaseActivty implements View.OnClickListener {

    private ImageView userisshopPortrait;
    private TextView userisshopShopName;
    /**
     * Hidden in init and never set afterwards; this screen shows no certification state.
     */
    private TextView userisshopDoCheck;

    private RelativeLayout userisshopShopCondition;
    private RelativeLayout userisshopShopIntro;
    private RelativeLayout userisshopShopAddress;
    private RelativeLayout userisshopShopBusiness;
    private RelativeLayout userisshopShopLinkman;
    private RelativeLayout userisshopShopCard;

    private TextView userisshopShopConditionDoes;
    private TextView userisshopShopIntroDoes;
    private TextView userisshopShopAddressDoes;
    private TextView userisshopShopBusinessDoes;
    private TextView userisshopShopLinkmanDoes;
    private TextView userisshopShopCardDoes;
    /**
     * Assigned in init; onStart reads the Myinfo row through it.
     */
    private DbManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_user_is_shop);
        initTopBarForLeft("我是商家");
        // This must come before onStart, which uses db and the view fields set in init.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without a token the header is left untouched and only the section labels below are
        // refreshed.
        TokenVo token = Utils.getTokenVo(this);
        if (token != null) {
            try {
                Myinfo myinfo = db.selector(Myinfo.class).where("id", "=", token.getUserId()).findFirst();
                // Until the profile is stored, the header stays as laid out.
                if (myinfo != null) {
                    x.image().bind(userisshopPortrait, myinfo.getHeaderImg(), CjApplication.imageOptionsCircle);
                    // Uses the display name, or the login name when the name is null.
                    userisshopShopName.setText(myinfo.getName() == null ? myinfo.getLogin_name() : myinfo.getName());
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // isCompleteSummary and isCompleteCard are the same flags the factory screen reads; the
        // other four are the buyer counterparts of its supplier flags.
        UserInfoCompleteVo userInfo = new UserInfoCompleteVo();
        if (userInfo.isCompleteBuyerBase()) {
            userisshopShopConditionDoes.setText("已完善");
        } else {
            userisshopShopConditionDoes.setText("未完善");
        }

        if (userInfo.isCompleteSummary()) {
            userisshopShopIntroDoes.setText("已完善");
        } else {
            userisshopShopIntroDoes.setText("未完善");
        }
        if (userInfo.isCompleteCard()) {
            userisshopShopCardDoes.setText("已完善");
        } else {
            userisshopShopCardDoes.setText("未完善");
        }
        if (userInfo.isCompleteBuyerLink()) {
            userisshopShopLinkmanDoes.setText("已完善");
        } else {
            userisshopShopLinkmanDoes.setText("未完善");
        }
        if (userInfo.isCompleteBuyerRegion()) {
            userisshopShopAddressDoes.setText("已完善");
        } else {
            userisshopShopAddressDoes.setText("未完善");
        }
        if (userInfo.isCompleteBuyerBusiness()) {
            userisshopShopBusinessDoes.setText("已完善");
        } else {
            userisshopShopBusinessDoes.setText("未完善");
        }
    }

    private void init() {
        db = x.getDb(CjApplication.daoConfig);
        userisshopPortrait = (ImageView) super.findViewById(R.id.iv_minehead_portrait_default);
        userisshopShopName = (TextView) super.findViewById(R.id.tv_minehead_userName);
        userisshopDoCheck = (TextView) super.findViewById(R.id.tv_minehead_doCheck);
        // The shared header layout carries a certification label. Hiding it here keeps it off this
        // screen, and nothing later makes it visible again.
        userisshopDoCheck.setVisibility(View.GONE);
        userisshopShopCondition = (RelativeLayout) super.findViewById(R.id.rl_userisshop_shopCondition);
        userisshopShopIntro = (RelativeLayout) super.findViewById(R.id.rl_userisshop_shopIntro);
        userisshopShopAddress = (RelativeLayout) super.findViewById(R.id.rl_userisshop_shopAddress);
        userisshopShopBusiness = (RelativeLayout) super.findViewById(R.id.rl_userisshop_shopBusiness);
        userisshopShopLinkman = (RelativeLayout) super.findViewById(R.id.rl_userisshop_shopLinkman);
        userisshopShopCard = (RelativeLayout) super.findViewById(R.id.rl_userisshop_shopCard);

        userisshopShopConditionDoes = (TextView) super.findViewById(R.id.tv_userisshop_shopCondition_does);
        userisshopShopIntroDoes = (TextView) super.findViewById(R.id.tv_userisshop_shopIntro_does);
        userisshopShopAddressDoes = (TextView) super.findViewById(R.id.tv_userisshop_shopAddress_does);
        userisshopShopBusinessDoes = (TextView) super.findViewById(R.id.tv_userisshop_shopBusiness_does);
        userisshopShopLinkmanDoes = (TextView) super.findViewById(R.id.tv_userisshop_shopLinkman_does);
        userisshopShopCardDoes = (TextView) super.findViewById(R.id.tv_userisshop_shopCard_does);

        userisshopPortrait.setOnClickListener(this);
        userisshopShopCondition.setOnClickListener(this);
        userisshopShopIntro.setOnClickListener(this);
        userisshopShopAddress.setOnClickListener(this);
        userisshopShopBusiness.setOnClickListener(this);
        userisshopShopLinkman.setOnClickListener(this);
        userisshopShopCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Codes run from 21 to 26 in case order. This screen and the factory screen launch the
        // same detail activity and differ only in the code they pass.
        switch (v.getId()) {
            // The portrait falls through to the condition row and opens the detail screen with
            // code 21.
            case R.id.iv_minehead_portrait_default:
            case R.id.rl_userisshop_shopCondition:
                Intent intentshopCondition = new Intent(this, UserIsFactoryDetailsActivity.class);
                intentshopCondition.putExtra("titleNameCode", 21);
                startActivity(intentshopCondition);
                break;
            case R.id.rl_userisshop_shopIntro:
                Intent intentshopIntro = new Intent(this, UserIsFactoryDetailsActivity.class);
                intentshopIntro.putExtra("titleNameCode", 22);
                startActivity(intentshopIntro);
                break;
            case R.id.rl_userisshop_shopAddress:
                Intent intentshopAddress = new Intent(this, UserIsFactoryDetailsActivity.class);
                intentshopAddress.putExtra("titleNameCode", 23);
                startActivity(intentshopAddress);
                break;
            case R.id.rl_userisshop_shopBusiness:
                Intent intentshopBusiness = new Intent(this, UserIsFactoryDetailsActivity.class);
                intentshopBusiness.putExtra("titleNameCode", 24);
                startActivity(intentshopBusiness);
                break;
            case R.id.rl_userisshop_shopLinkman:
                Intent intentshopLinkman = new Intent(this, UserIsFactoryDetailsActivity.class);
                intentshopLinkman.putExtra("titleNameCode", 25);
                startActivity(intentshopLinkman);
                break;
            case R.id.rl_userisshop_shopCard:
                Intent intentshopCard = new Intent(this, UserIsFactoryDetailsActivity.class);
                intentshopCard.putExtra("titleNameCode", 26);
                startActivity(intentshopCard);
                break;
        }
    }

    // Swallow a touch-down that follows too quickly after the previous one
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is consumed only for a touch-down for which Utils.doubleClick returns true.
        // Every other event, and every touch-down it rejects, goes to normal dispatch.
        return ev.getAction() == MotionEvent.ACTION_DOWN
                && Utils.doubleClick(this) ? true : super
                .dispatchTouchEvent(ev);
    }
}
