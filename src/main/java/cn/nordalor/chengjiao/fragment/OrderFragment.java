/*
 * Presents and submits an order form that can target a factory, a technician, or both, identified
 * by ids passed through setFactoryId and setExpertId before the fragment starts. initData binds
 * the views and listeners and opens the local xUtils database. onStart then fills the target cards
 * and the buyer's saved profile from that database each time the fragment becomes visible. onClick
 * handles taps on the form, checks the required fields and the phone-verification state, and calls
 * submitOrder, which posts the form with the photo paths and clears the form on success. Photo
 * slots are filled in onActivityResult, using the slot remembered from the last tap.
 */
package cn.nordalor.chengjiao.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.nordalor.base.BaseFragment;
import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.activity.MainActivity;
import cn.nordalor.chengjiao.bean.Mpu;
import cn.nordalor.chengjiao.bean.Myinfo;
import cn.nordalor.chengjiao.bean.Supplier;
import cn.nordalor.chengjiao.view.ActionSheetDialog;
import cn.nordalor.chengjiao.view.ActionSheetDialog.OnSheetItemClickListener;
import cn.nordalor.chengjiao.view.ActionSheetDialog.SheetItemColor;
import cn.nordalor.chengjiao.view.SbdAlertDialog;
import cn.nordalor.chengjiao.vo.HeadersVo;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.configs.Configs;
import cn.nordalor.util.CameraUtils;
import cn.nordalor.util.GetNativeUtils;
import cn.nordalor.util.GetWebUtils;
import cn.nordalor.util.SupplierMpuUtils;
import cn.nordalor.util.Utils;
import cn.nordalor.util.ValidateUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 下单
 */
public class OrderFragment extends BaseFragment implements OnClickListener {
	private LinearLayout orderCountLayout;
	private EditText orderCountEdt;
	private LinearLayout orderCompanyNameLayout;
	private EditText orderCompanyNameEdt;
	private EditText orderLinkNameEdt;

	private RelativeLayout orderDateLayout;
	private RelativeLayout orderZoneLayout;
	private LinearLayout orderLinkNameLayout;// 联系人输入层
	/**
	 * The visibility of this layout acts as state: at submit, GONE means no code was requested and
	 * VISIBLE means one was, and each case applies a different phone rule.
	 */
	private LinearLayout orderLinkTelCodeLayout;
	private LinearLayout orderLinkTelLayout;// 电话号码输入层
	private EditText orderLinkTelEdt;
	private EditText orderRemarkEdt;
	private LinearLayout orderRemarkLayout;
	private Button orderSubmitBtn;
	private RelativeLayout orderTypeLayout;// 加工类型选择项
	private TextView orderTypeTv;
	private TextView orderDateTv;
	private TextView orderZoneTv;
	private LinearLayout orderPicLayout;
	private ImageView order_pic1;
	private TextView order_pic1_cancel;
	private ImageView order_pic2;
	private TextView order_pic2_cancel;
	private ImageView order_pic3;
	private TextView order_pic3_cancel;

	private EditText orderLinkTelcodeEt;
	private Button orderfragmentToGetCodeBt;
	/**
	 * photosImageView and photosImageViewCancel remember the photo slot tapped last, so that
	 * bindImageView writes the next camera or gallery result into that slot and shows its cancel
	 * label.
	 */
	private ImageView photosImageView;
	private TextView photosImageViewCancel;
	private Map<ImageView, String> photosPathMap;// imageView中图片的path
	private String newPhoneNum;// 获取验证码时使用的手机号

	/**
	 * Read again in every onStart; null means the user is not logged in, and then every form tap
	 * and photo tap goes to login instead.
	 */
	private TokenVo token;
	/**
	 * Created in initData and shown for the whole upload; dispatchKeyEvent checks it to swallow
	 * the back key.
	 */
	private ProgressDialog pd;
	private MainActivity con;

	private String regionId;// 获取到的要传的regionid
	private String[] addressSet = { "广东省", "广州市", "花都区" };// 选择地址初值

	// 接收外部传的数据
	private int factoryId = 0;
	/**
	 * factoryId and expertId are set through the setters, and 0 means no target. A long press on a
	 * card resets its id to 0, so onStart no longer shows that card and submitOrder leaves its id
	 * out.
	 */
	private int expertId = 0;
	private View includeFactory;
	private ImageView factoryItemPicleft; // 左边图片
	private TextView factoryItemFactorynameTv; // 右边名字
	private TextView factoryItemBusinessTv; // 右边加工类型
	private TextView factoryItemFactoryscoreTv; // 右边工厂的评分
	private TextView factoryscore_pic; // 右边评分图标
	private TextView factoryItemFactoryposTv; // 右边工厂所在地
	private TextView factoryItemFactorydistanceTv; // 右边工厂距离

	private View includeExpert;
	private ImageView expertItemPicleft; // 左边图片
	private TextView expertItemExpertname; // 右边名字
	private TextView expertItemExpertscore; // 右边技工的评分
	private TextView expertItemExperience; // 右边技工的经验
	private TextView expertItemForte; // 右边技工擅长
	private ScrollView contentScroll;
	/**
	 * Buyer profile loaded in onStart, or an empty Myinfo when no row is stored. Submit reads it,
	 * so onStart must have run with a token; onClick only reaches that point when the token is
	 * non-null.
	 */
	private Myinfo MyOldInfo;
	/**
	 * Opened in initData, so initData must run before onStart and before any submit.
	 */
	private DbManager db;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The hosting activity must be MainActivity; any other host makes this cast throw
		// ClassCastException.
		this.con = (MainActivity) context;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the title and all data below are refreshed each time the
		// fragment comes back into view.
		con.initTopBarForOnlyTitle("下单");
		token = Utils.getTokenVo(context);
		
		// The card views are looked up only when a target is set. Otherwise the include stays in
		// whatever visibility the layout or an earlier long press left it.
		if (expertId!=0) {
			includeExpert.setVisibility(View.VISIBLE);
			expertItemPicleft = (ImageView) includeExpert.findViewById(R.id.iv_expertItem_picleft);
			expertItemExpertname = (TextView) includeExpert.findViewById(R.id.tv_expertItem_expertname);
			expertItemExpertscore = (TextView) includeExpert.findViewById(R.id.tv_expertItem_expertscore);
			expertItemExperience = (TextView) includeExpert.findViewById(R.id.tv_expertItem_experience);
			expertItemForte = (TextView) includeExpert.findViewById(R.id.tv_expertItem_forte);
			
			try {
				// findFirst returns null when no cached row has this id, and the card then stays
				// visible but empty.
				Mpu expertData = db.selector(Mpu.class).where("id", "=", expertId).findFirst();
				if (expertData != null) {
					expertItemExpertname.setText(expertData.getName());
					expertItemExpertscore.setText(expertData.getCustomer_score()+"分");
					// A score that isSteScoreHigh rejects loses its compound drawables, so only
					// high scores keep the icon.
					if (!SupplierMpuUtils.isStrScoreHigh(expertData.getCustomer_score())) {
						expertItemExpertscore.setCompoundDrawables(null, null, null, null);
					}
					expertItemExperience.setText(expertData.getBusiness_age()+"年");
					expertItemForte.setText(expertData.getProcess_type());
					x.image().bind(expertItemPicleft, expertData.getHeader_img(),CjApplication.imageOptionsCommon);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// Same steps as the technician card, using the cached Supplier row.
		if (factoryId!=0) {
			includeFactory.setVisibility(View.VISIBLE);// 加载factory
			factoryItemPicleft = (ImageView) includeFactory.findViewById(R.id.iv_factoryItem_picleft);
			factoryItemFactorynameTv = (TextView) includeFactory.findViewById(R.id.tv_factoryItem_factoryname);
			factoryItemBusinessTv = (TextView) includeFactory.findViewById(R.id.tv_factoryItem_business);
			factoryItemFactoryscoreTv = (TextView) includeFactory.findViewById(R.id.tv_factoryItem_factoryscore);
			factoryscore_pic = (TextView) includeFactory.findViewById(R.id.tv_factoryItem_factoryscore_pic);
			factoryItemFactoryposTv = (TextView) includeFactory.findViewById(R.id.tv_factoryItem_factorypos);
			factoryItemFactorydistanceTv = (TextView) includeFactory.findViewById(R.id.tv_factoryItem_factorydistance);
			
			try {
				Supplier factoryData = db.selector(Supplier.class).where("id", "=", factoryId).findFirst();
				if (factoryData != null) {
					factoryItemFactorynameTv.setText(factoryData.getName());
					factoryItemBusinessTv.setText(factoryData.getProcess_type());
					factoryItemFactoryscoreTv.setText(factoryData.getServiceScore());
					if (!SupplierMpuUtils.isStrScoreHigh(factoryData.getServiceScore())) {
						factoryscore_pic.setCompoundDrawables(null, null, null, null);
					}
					if (factoryData.getRegion_id()!=null) {
						// The region id is stored as a string and parsed here; a missing id leaves
						// the location text as the layout set it.
						factoryItemFactoryposTv.setText(Utils.regionFromIdtoString(Integer.parseInt(factoryData.getRegion_id()), true));
					}
					int distance = GetNativeUtils.getDistance(factoryData.getLatitude(), factoryData.getLongitude());
					// A distance of 0 is shown as an empty label instead of "0km".
					factoryItemFactorydistanceTv.setText(distance == 0?"":(distance+"km"));
					x.image().bind(factoryItemPicleft, factoryData.getHeader_img(),CjApplication.imageOptionsCommon);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		// Loads the profile on every start so that a login or profile change made elsewhere shows
		// up when the user returns to the form.
		TokenVo token = Utils.getTokenVo(context);
		if (token != null) {
			try {
				MyOldInfo = db.selector(Myinfo.class).where("id", "=", token.getUserId()).findFirst();
				// Until the profile is stored, the form knows no buyer, phone or own factory.
				if (MyOldInfo == null) {
					MyOldInfo = new Myinfo();
				}
				// Only a profile with a buyer id fills the form. The company name is then locked
				// and shown in orange, and a stored phone hides the get-code button, because an
				// unchanged number needs no code.
				if (MyOldInfo!=null&&MyOldInfo.getBuyer_id()!=null) {
					if (MyOldInfo.getName()!=null) {
						orderCompanyNameEdt.setText(MyOldInfo.getName());
						orderCompanyNameEdt.setEnabled(false);
						orderCompanyNameEdt.setTextColor(getResources().getColor(R.color.txt_orange));
					}
					if (MyOldInfo.getBuyer_linkman()!=null) {
						orderLinkNameEdt.setText(MyOldInfo.getBuyer_linkman());
					}
					if (MyOldInfo.getBuyer_phone()!=null) {
						orderLinkTelEdt.setText(MyOldInfo.getBuyer_phone());
						orderfragmentToGetCodeBt.setVisibility(View.GONE);
					}else{
						orderfragmentToGetCodeBt.setVisibility(View.VISIBLE);
						}
				}else{
					orderfragmentToGetCodeBt.setVisibility(View.VISIBLE);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			// With no token, every field is cleared, including the login-linked ones, and all edit
			// boxes lose focusability until tapped.
			removeAllDate();
		}
	}

	// 通过反射将Fragment中的mChildFragmentManager置空
	@Override
	public void onDetach() {
		super.onDetach();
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
		// A logged-out user is sent to login whatever was tapped, so none of the cases below run
		// without a token.
		if (token == null) {
			Utils.toLogin(con);
		} else {
			switch (v.getId()) {
			case R.id.layout_order_type:// 加工类型
				ActionSheetDialog typedialog = new ActionSheetDialog(con).builder()
						.setTitle("加工类型")
						.setCancelable(false)
						.setCanceledOnTouchOutside(false);
				// Adds one sheet item per entry of Configs.orderBuyerType, in array order.
				for (int i = 0; i < Configs.orderBuyerType.length; i++) {
					typedialog.addSheetItem(
									Configs.orderBuyerType[i],
									SheetItemColor.Blue,
									new OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											// The listener gets which and reads the array at which
											// - 1. For example, which = 1 selects
											// orderBuyerType[0].
											orderTypeTv.setText(Configs.orderBuyerType[which - 1]);
											orderTypeTv.setTextColor(getResources().getColor(R.color.txt_black));
										}
									});
				}
				typedialog.show();
				
				break;
			case R.id.ed_orderCount:// 数量
				// The edit boxes are made non-focusable in removeAllDate, so a tap has to make the
				// box focusable again before it can take input.
				orderCountEdt.setFocusable(true);
				orderCountEdt.setFocusableInTouchMode(true);
				orderCountEdt.requestFocus();
				break;
			case R.id.layout_order_date:// 需求日期
				Utils.getTimerPick(con, null, new Utils.checkPositiveListener() {
					@Override
					public void loadComplete(Object positive) {
						orderDateTv.setText(((String) positive));
						orderDateTv.setTextColor(getResources().getColor(R.color.txt_black));
					}
				}).show();
				break;
			case R.id.layout_order_zone:// 地址
				// The picker result is a String[] of province, city, district and region id. The
				// three names are kept in addressSet and passed to the next picker call, and the
				// id is sent later as regionId.
				Utils.getAreaPick(con, addressSet, true, null,new Utils.checkPositiveListener() {
					@Override
					public void loadComplete(Object positive) {
						orderZoneTv.setText(((String[]) positive)[0]+ ((String[]) positive)[1]+ ((String[]) positive)[2]);
						orderZoneTv.setTextColor(getResources().getColor(R.color.txt_black));
						addressSet = new String[] { ((String[]) positive)[0], ((String[]) positive)[1],((String[]) positive)[2] };
						regionId = ((String[]) positive)[3];// 点击确定时对值进行修改
					}
				}).show();
				break;
			case R.id.ed_orderCompanyName:// 公司名称
				orderCompanyNameEdt.setFocusable(true);
				orderCompanyNameEdt.setFocusableInTouchMode(true);
				orderCompanyNameEdt.requestFocus();
				break;
			case R.id.ed_order_linkman:// 联系人
				orderLinkNameEdt.setFocusable(true);
				orderLinkNameEdt.setFocusableInTouchMode(true);
				orderLinkNameEdt.requestFocus();
				break;
			case R.id.ed_order_linktel:// 联系电话
				orderLinkTelEdt.setFocusable(true);
				orderLinkTelEdt.setFocusableInTouchMode(true);
				orderLinkTelEdt.requestFocus();
				break;
			case R.id.ed_orderRemark:// 备注
				orderRemarkEdt.setFocusable(true);
				orderRemarkEdt.setFocusableInTouchMode(true);
				orderRemarkEdt.requestFocus();
				break;
			case R.id.bt_orderSubmit:// 提交
				// Processing type, count, contact and phone are required. Date, zone, company name
				// and remark may be left empty.
				if (orderTypeTv.getText().toString().isEmpty()|| orderCountEdt.getText().toString().isEmpty()
						|| orderLinkNameEdt.getText().toString().isEmpty()|| orderLinkTelEdt.getText().toString().isEmpty()) {
					Utils.ShowToast(context, "带*为必填项");
					return;
				}
				
				// The count must parse as an int and must not be 0.
				if (Integer.parseInt(orderCountEdt.getText().toString())==0) {
					Utils.ShowToast(context, "数字项不可以是“0”");
					return;
				}
				
				// Blocks an order whose factory id equals the buyer's own supplier id. With no own
				// supplier id, any factory is allowed.
				if (MyOldInfo.getSupplier_id()!=null&&MyOldInfo.getSupplier_id()==factoryId) {
					Utils.ShowToast(context, "不可以给自己下单哦");
					return;
				}
				
				// No code box shown: the trimmed phone must equal the stored buyer phone. Any
				// other number brings back the get-code button and stops the submit.
				if (orderLinkTelCodeLayout.getVisibility()==View.GONE) {
					if (StringUtils.equals(orderLinkTelEdt.getText().toString().trim(), MyOldInfo.getBuyer_phone())) {
						submitOrder();
					}else {
						orderfragmentToGetCodeBt.setVisibility(View.VISIBLE);
						Utils.ShowToast(context, "修改后的号码需要验证");
					}
				} else {
					// The server checks the code with the changed number when the order is sent.
					if ((!orderLinkTelcodeEt.getText().toString().trim().isEmpty())||(StringUtils.equals(orderLinkTelEdt.getText().toString().trim(), MyOldInfo.getBuyer_phone()))) {
						// A code box is shown: the phone must be the stored one or exactly the
						// number the last code was sent to. For example, if the user requests a
						// code and then edits the number again, newPhoneNum no longer matches and
						// the submit is refused.
						if (StringUtils.equals(orderLinkTelEdt.getText().toString().trim(), MyOldInfo.getBuyer_phone())||(StringUtils.equals(orderLinkTelEdt.getText().toString().trim(), newPhoneNum))) {
							submitOrder();
						}else {
							Utils.ShowToast(context, "修改后的号码需要验证");
						}
					}else {
						Utils.ShowToast(context, "验证码不正确！");
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		// Inflated with a null root, so the root's layout params come from the container the base
		// class adds it to.
		return inflater.inflate(R.layout.fragment_order, null);
	}

	@Override
	public void initData(View view) {

		db = x.getDb(CjApplication.daoConfig);
		contentScroll = (ScrollView) view.findViewById(R.id.sv_orderFragment_content);
		orderTypeLayout = (RelativeLayout) view.findViewById(R.id.layout_order_type);
		orderCountLayout = (LinearLayout) view.findViewById(R.id.layout_order_count);
		orderCountEdt = (EditText) view.findViewById(R.id.ed_orderCount);
		orderDateLayout = (RelativeLayout) view.findViewById(R.id.layout_order_date);
		orderZoneLayout = (RelativeLayout) view.findViewById(R.id.layout_order_zone);

		orderCompanyNameLayout = (LinearLayout) view.findViewById(R.id.layout_order_companyname);
		orderCompanyNameEdt = (EditText) view.findViewById(R.id.ed_orderCompanyName);
		orderLinkNameEdt = (EditText) view.findViewById(R.id.ed_order_linkman);
		orderLinkNameLayout = (LinearLayout) view.findViewById(R.id.layout_order_linkman);
		orderLinkTelLayout = (LinearLayout) view.findViewById(R.id.layout_order_linktel);
		orderLinkTelEdt = (EditText) view.findViewById(R.id.ed_order_linktel);
		orderLinkTelCodeLayout = (LinearLayout) view.findViewById(R.id.layout_order_linktel_code);
		orderLinkTelcodeEt = (EditText) view.findViewById(R.id.et_order_linktel_code);
		orderRemarkLayout = (LinearLayout) view.findViewById(R.id.layout_order_remark);
		orderRemarkEdt = (EditText) view.findViewById(R.id.ed_orderRemark);
		orderSubmitBtn = (Button) view.findViewById(R.id.bt_orderSubmit);
		orderPicLayout = (LinearLayout) view.findViewById(R.id.layout_order_pic);
		orderTypeTv = (TextView) view.findViewById(R.id.tv_typeCon);
		orderDateTv = (TextView) view.findViewById(R.id.tv_DateCon);
		orderZoneTv = (TextView) view.findViewById(R.id.tv_zoneCon);
		
		order_pic1 = (ImageView) view.findViewById(R.id.iv_order_pic1);
		order_pic1_cancel = (TextView) view.findViewById(R.id.tv_order_pic1_cancel);
		order_pic2 = (ImageView) view.findViewById(R.id.iv_order_pic2);
		order_pic2_cancel = (TextView) view.findViewById(R.id.tv_order_pic2_cancel);
		order_pic3 = (ImageView) view.findViewById(R.id.iv_order_pic3);
		order_pic3_cancel = (TextView) view.findViewById(R.id.tv_order_pic3_cancel);

		// Each tap checks the number format, requests a code, shows the code box and starts a
		// 60-second lockout on the button.
		orderfragmentToGetCodeBt = (Button) view.findViewById(R.id.bt_orderfragment_toGetCode);
				orderfragmentToGetCodeBt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 获取验证码
						if (ValidateUtils.validateTel(orderLinkTelEdt.getText().toString())) {
							// 请求网络获取验证码
							GetWebUtils.getCaptcha(orderLinkTelEdt.getText().toString(), new GetWebUtils.isLoadDataListener() {
									@Override
									public void loadComplete(int errCode,Object respondCode) {
										// The code goes to the phone only.
										if (errCode == 0) {
											// Only a successful request records the number. A
											// failed request leaves newPhoneNum unchanged, so a
											// later submit with this number is refused.
											newPhoneNum = orderLinkTelEdt.getText().toString().trim();
										} else {
											Utils.ShowToast(context,(String)respondCode);
										}
									}
								});
							// The code box is shown before the request returns, so it appears even
							// when the request fails.
							orderLinkTelCodeLayout.setVisibility(View.VISIBLE);
							new CountDownTimer(60 * 1000, 1000) {
								@Override
								public void onTick(long millisUntilFinished) {
									// Integer division truncates, so 45,500 ms left shows
									// "45秒后再试". The button is disabled on every tick and enabled
									// again only in onFinish.
									orderfragmentToGetCodeBt.setText(millisUntilFinished / 1000+ "秒后再试");
									orderfragmentToGetCodeBt.setEnabled(false);
								}

								@Override
								public void onFinish() {
									orderfragmentToGetCodeBt.setText("获取验证码");
									orderfragmentToGetCodeBt.setEnabled(true);
								}
							}.start();
						} else {
							Utils.ShowToast(context, "手机号码不合法！");
						}
					}
				});

		includeFactory = view.findViewById(R.id.include_order_factory);
		includeFactory.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Removes the factory from this order and resets its id. Returning false leaves
				// the event unconsumed.
				includeFactory.setVisibility(View.GONE);
				factoryId = 0;
				Utils.ShowToast(context, "已删除");
				return false;
			}
		});
		
		includeExpert = view.findViewById(R.id.include_order_expert);
		includeExpert.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				includeExpert.setVisibility(View.GONE);
				expertId = 0;
				Utils.ShowToast(context, "已删除");
				return false;
			}
		});
		orderTypeLayout.setOnClickListener(this);
		orderDateLayout.setOnClickListener(this);
		orderZoneLayout.setOnClickListener(this);
		orderCountEdt.setOnClickListener(this);
		orderCompanyNameEdt.setOnClickListener(this);
		orderLinkNameEdt.setOnClickListener(this);
		orderLinkTelEdt.setOnClickListener(this);
		orderRemarkEdt.setOnClickListener(this);
		orderSubmitBtn.setOnClickListener(this);

		// The three photo slots share one flow: remember which slot and cancel label were tapped,
		// then open the camera or gallery chooser.
		order_pic1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (token == null) {
					Utils.toLogin(con);
				} else {
					photosImageView = order_pic1;
					photosImageViewCancel = order_pic1_cancel;
					// 弹出pick
					Utils.getCameraPick(getActivity());
				}
			}
		});

		order_pic2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (token == null) {
					Utils.toLogin(con);
				} else {
					photosImageView = order_pic2;
					photosImageViewCancel = order_pic2_cancel;
					// 弹出pick
					Utils.getCameraPick(getActivity());
				}
			}
		});

		order_pic3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (token == null) {
					Utils.toLogin(con);
				} else {
					photosImageView = order_pic3;
					photosImageViewCancel = order_pic3_cancel;
					// 弹出pick
					Utils.getCameraPick(getActivity());
				}
			}
		});
		
		// Cancelling a slot reloads it with a null path under imageOptionsPlus, hides its cancel
		// label and drops its path, so submitOrder skips it.
		order_pic1_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				x.image().bind(order_pic1, null,CjApplication.imageOptionsPlus);
				order_pic1_cancel.setVisibility(View.GONE);
				photosPathMap.remove(order_pic1);
			}
		});

		order_pic2_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				x.image().bind(order_pic2, null,CjApplication.imageOptionsPlus);
				order_pic2_cancel.setVisibility(View.GONE);
				photosPathMap.remove(order_pic2);
			}
		});

		order_pic3_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				x.image().bind(order_pic3, null,CjApplication.imageOptionsPlus);
				order_pic3_cancel.setVisibility(View.GONE);
				photosPathMap.remove(order_pic3);
			}
		});
		
		// Created after the listeners are attached. The listeners read the map only when tapped,
		// so it is always set by then.
		photosPathMap = new HashMap<ImageView, String>();
		pd = new ProgressDialog(context);
		pd.setMessage("图片上传中，请耐心等待！等待时间视图片大小与网络状况而定...");
		pd.setCanceledOnTouchOutside(false);
	}

	// 移除和登录相关以外的数据
	private void removePartDate() {
		orderTypeTv.setText("");
		orderTypeTv.setTextColor(getResources().getColor(R.color.txt_gray));
		orderCountEdt.getText().clear();
		orderDateTv.setText("未设置");
		orderDateTv.setTextColor(getResources().getColor(R.color.txt_gray));
		orderZoneTv.setText("未设置");
		orderZoneTv.setTextColor(getResources().getColor(R.color.txt_gray));
		orderRemarkEdt.getText().clear();

		// 清空上传的图片
		photosPathMap.clear();
		// Each slot is reset through performClick on its cancel label, so it goes through the same
		// steps as a user tap.
		if (order_pic1.getResources() != null) {
			order_pic1_cancel.performClick();
		}
		if (order_pic2.getResources() != null) {
			order_pic2_cancel.performClick();
		}
		if (order_pic3.getResources() != null) {
			order_pic3_cancel.performClick();
		}
		// Hides the get-code button and the code box, so the phone rule starts again from the
		// no-code state.
		orderfragmentToGetCodeBt.setVisibility(View.GONE);
		orderLinkTelCodeLayout.setVisibility(View.GONE);
		
		// Scrolls back to the top so the cleared form starts at its first field.
		contentScroll.scrollTo(0, 0);
	}

	// 移除所有数据
	private void removeAllDate() {
		// Clears the order fields first, then the buyer-linked fields that removePartDate leaves
		// alone, and unlocks the company name that onStart may have disabled.
		removePartDate();
		orderCompanyNameEdt.getText().clear();
		orderCompanyNameEdt.setEnabled(true);
		orderLinkNameEdt.getText().clear();
		orderLinkTelEdt.getText().clear();

		// 包含获取验证码按钮的情况
		if (orderfragmentToGetCodeBt.getVisibility() == View.VISIBLE) {
			orderfragmentToGetCodeBt.setVisibility(View.GONE);
		}
		// 包含验证码编辑框的情况
		if (orderLinkTelCodeLayout.getVisibility() == View.VISIBLE) {
			orderLinkTelCodeLayout.setVisibility(View.GONE);
		}

		// 将所有的编辑框设置为不可获取焦点
		orderCountEdt.setFocusable(false);
		orderCompanyNameEdt.setFocusable(false);
		orderLinkNameEdt.setFocusable(false);
		orderLinkTelEdt.setFocusable(false);
		orderRemarkEdt.setFocusable(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results with the camera or gallery request code are handled. Cancelled or
		// other results leave the slots untouched.
		if (requestCode == CameraUtils.REQUEST_CODE_CAMERA&& resultCode == MainActivity.RESULT_OK) {
			// 拍照
			String url = CameraUtils.dealCameraData(data);
			bindImageView(url);
		} else if (requestCode == CameraUtils.REQUEST_CODE_GALLERY&& resultCode == MainActivity.RESULT_OK) {
			// 相册
			String url = CameraUtils.dealGalleryData(data);
			bindImageView(url);
		}
	}

	private void bindImageView(String url) {
		// A null path leaves the slot, its cancel label and the path map unchanged.
		if (url != null) {
			photosImageViewCancel.setVisibility(View.VISIBLE);
			x.image().bind(photosImageView, url,CjApplication.imageOptionsCommon);
			photosPathMap.put(photosImageView, url);
		}
	}

	// 提交下单数据
	private void submitOrder() {
		// 组装Params
		Map<String, String> datamap = new HashMap<String, String>();
		// A target id is sent only when it is non-zero, so an order can name a technician, a
		// factory, both, or neither.
		if (expertId!=0) {
			datamap.put("mpuId", String.valueOf(expertId));
		}
		if (factoryId!=0) {
			datamap.put("supplierId", String.valueOf(factoryId));
		}
		datamap.put("processType", orderTypeTv.getText().toString().trim());
		datamap.put("requiredCount", orderCountEdt.getText().toString().trim());
		// "未设置" is the placeholder written by removePartDate. While it is shown, the date or
		// region is left out of the request.
		if (!"未设置".equals(orderDateTv.getText().toString().trim())) {
			datamap.put("requiredDate", orderDateTv.getText().toString());
		}
		if (!"未设置".equals(orderZoneTv.getText().toString().trim())) {
			datamap.put("regionId", regionId);
		}

		if (!TextUtils.isEmpty(orderCompanyNameEdt.getText().toString())) {
			datamap.put("buyerName", orderCompanyNameEdt.getText().toString().trim());
		}
		datamap.put("buyerLinkMan", orderLinkNameEdt.getText().toString().trim());
		datamap.put("mobile", orderLinkTelEdt.getText().toString().trim());
		// The code is always sent under "num", even when empty, which happens when the phone
		// matched the stored one.
		datamap.put("num", orderLinkTelcodeEt.getText().toString().trim());
		if (!TextUtils.isEmpty(orderRemarkEdt.getText().toString())) {
			datamap.put("requiredMemo", orderRemarkEdt.getText().toString().trim());
		}

		List<String> modelPic = new ArrayList<String>();
		// Paths are taken in slot order and joined with "|". For example, if slots 1 and 3 hold
		// paths a and c, modelPictures is "a|c" and the key is omitted when no slot is filled.
		if (photosPathMap.get(order_pic1) != null) {
			modelPic.add(photosPathMap.get(order_pic1));
		}
		if (photosPathMap.get(order_pic2) != null) {
			modelPic.add(photosPathMap.get(order_pic2));
		}
		if (photosPathMap.get(order_pic3) != null) {
			modelPic.add(photosPathMap.get(order_pic3));
		}
		if (modelPic.size() > 0) {
			datamap.put("modelPictures",StringUtils.join(modelPic.toArray(), "|"));
		}
		// The progress dialog stays up until the callback and is dismissed on both the success and
		// the error path.
		pd.show();
		HeadersVo header = new HeadersVo(token.getToken(),token.getUserId());
		GetWebUtils.uplodeOrder(header, datamap, new GetWebUtils.isLoadDataListener() {
			@Override
			public void loadComplete(int errCode,Object data) {
				if (errCode == 0) {
					pd.dismiss();
					// The success dialog is built here but shown only after initMineData calls
					// back, and the form is cleared at that point too.
					final SbdAlertDialog mSbdAlertDialog = new SbdAlertDialog(context).builder()
							.setTitle("提示")
							.setMsg("提交成功，橙蕉会尽快与您联系")
							.setCancelable(false)
							.setPositiveButton("确定",new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Its confirm button sends a broadcast with this action and
									// extra, and a receiver must be registered for the same action
									// to act on it.
									Intent intentMot = new Intent("MAINACTIVITY_MYORDERFRAGMENT_SKIP");// 注意ACTION要一致，否则找不到接收机
									intentMot.putExtra("CheckToPos","MyOrderFragment.CheckToToward");
									x.app().sendBroadcast(intentMot);
								}
							});
					
					Utils.initMineData(context, token, new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								mSbdAlertDialog.show();
								//下单后清空页面的数据
								removeAllDate();
								return false;
							}
						});
					
					try {
						// Increments the cached technician's server_num directly in the local
						// table, so cached data shows the new order without a reload.
						if (expertId!=0) {
							db.execNonQuery("update wks_mpu set server_num=server_num+1 where id="+expertId);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					
				} else {
					// On failure the response object is cast to String and shown as the error
					// text, and the form keeps its data for another try.
					Utils.ShowToast(context, (String) data);
					pd.dismiss();
				}
			}
		});
	}

	/**
	 * Not an override: while the upload dialog is showing, a back key event is consumed here, and
	 * every other event is passed to the hosting activity's dispatchKeyEvent.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (pd.isShowing()) {
				return true;// 则不再继续分发,返回消耗掉了该事件
			}
		}
		return getActivity().dispatchKeyEvent(event);
	}

	/**
	 * Must be called before onStart for the factory card to appear; 0 clears the target.
	 */
	public void setFactoryId(int factoryId) {
		this.factoryId = factoryId;
	}
	/**
	 * Same rule as setFactoryId: call it before onStart, and pass 0 to clear the technician.
	 */
	public void setExpertId(int expertId) {
		this.expertId = expertId;
	}

}
