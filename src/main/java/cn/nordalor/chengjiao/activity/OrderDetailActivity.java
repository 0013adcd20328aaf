/*
 * Shows one order to either its buyer or its supplier, choosing the side by matching the logged-in
 * user's stored record against the order's supplier and buyer ids. onCreate reads the order id and
 * calls initializePage. That method fetches the order, picks a layout, wires common views in init
 * and fills shared fields in getOrderDetails. It then makes a second request whose result goes to
 * initCustomer (service provider, supplier, status history, payments) or to initSupplier
 * (purchaser contact, comments). Each completed action (comment, confirm receipt, cancel) calls
 * refresh, which rebuilds the page and sets a result code for the caller. Payment results, from
 * the offline pay screen or a WeChat broadcast, only flip one row of payTable to paid; fields such
 * as order, isCustomer, commentView, imgView and imageFileMap tie the dialogs and camera results
 * together.
 */
package cn.nordalor.chengjiao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.adapter.CommentDetailsAdapter;
import cn.nordalor.chengjiao.bean.Myinfo;
import cn.nordalor.chengjiao.view.ActionSheetDialog;
import cn.nordalor.chengjiao.view.ActionSheetDialog.OnSheetItemClickListener;
import cn.nordalor.chengjiao.view.ActionSheetDialog.SheetItemColor;
import cn.nordalor.chengjiao.view.SbdAlertDialog;
import cn.nordalor.chengjiao.view.StepsView;
import cn.nordalor.chengjiao.vo.CommentsDetailsVo;
import cn.nordalor.chengjiao.vo.HeadersVo;
import cn.nordalor.chengjiao.vo.OrderCommentVo;
import cn.nordalor.chengjiao.vo.OrderPayVo;
import cn.nordalor.chengjiao.vo.OrderStatusVo;
import cn.nordalor.chengjiao.vo.OrderVo;
import cn.nordalor.chengjiao.vo.OrderVo.OrderStatus;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.configs.Configs;
import cn.nordalor.util.CameraUtils;
import cn.nordalor.util.GetNativeUtils;
import cn.nordalor.util.GetWebUtils;
import cn.nordalor.util.GetWebUtils.isLoadDataListener;
import cn.nordalor.util.SupplierMpuUtils;
import cn.nordalor.util.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.xutils.DbManager;
import org.xutils.common.util.DensityUtil;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class OrderDetailActivity extends Activity {

	// Read in onCreate with getLongExtra, so a missing extra gives order id 0, and that 0 is sent
	// to the server as the string "0".
	public final static String INTENT_EXTRA_ORDER_ID = "intent_order_id"; // 订单id
	public final static String INTENT_EXTRA_ORDER_TYPE = "intent_order_type";
	// Request code for OrderPayOfflineActivity; onActivityResult acts on it only with RESULT_OK
	// and then reads a long "payid" extra from the returned intent.
	public final static int ACTIVITY_REQUEST_CODE_OFFLINEPAY = 1000;

	// Request code for the login screen started from toLogin; any result for it, including a
	// cancelled one, reruns initializePage.
	public final static int ACTIVITY_REQUEST_CODE_TOLOGINACTIVITY = 6000;// 去登陆

	/** 拨打电话按钮的 ActivityRequestCode */
	public final static int ACTIVITY_REQUEST_CODE_TAKEPHONE_FOR_SUPPLIER = 2000;
	public final static int ACTIVITY_REQUEST_CODE_TAKEPHONE_FOR_MPU = 2001;

	// Used as a result code passed to setResult, not as a request code, by updateRowStatus and
	// refresh, so the caller learns that this order changed.
	public final static int ACTIVITY_REQUEST_CODE_ORDERSTATUS_CHANGE = 95577;

	private SharedPreferences sp;

	// Starts true and is set false only when the order's supplier id equals the stored user's
	// supplier id; it selects the layout, the stepper mapping, the second request and the comment
	// form.
	private boolean isCustomer = true;// 是否为采购 true为采购，fasle为工厂
	// 布局文件相关
	private Button toBackBtn;
	private TextView actionBarTitle;
	private StepsView stepsView;
	private Button btnAction;
	// Filled by the first response in initializePage; every fill method and comment submit reads
	// it, so they may only run after that callback has set it.
	private OrderVo order;// 订单

	// getOrderDetails keeps only the first ten characters of this pattern for the delivery date,
	// while status rows show the full date and time.
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// At least one integer digit and exactly two decimals, so 1234.5 shows as "1234.50" and 0.5 as
	// "0.50"; prices, pay amounts and totals all use it.
	private NumberFormat numberFormat = new DecimalFormat("#0.00");

	// Cached by initializePage; onResume retries the whole load while it is still null, which
	// covers returning from a login started without a result.
	private TokenVo token;

	// 订单
	private Long orderId;// 路由传参

	// 对话框
	private ProgressDialog pd;
	// Kept so the submit callback of buyerComment or supplierComment can dismiss the dialog; it is
	// set back to null after a successful submit.
	private ActionSheetDialog commentDialog;
	// Holds whichever dialog content was inflated last, the comment form or the cancel form;
	// buyerComment and supplierComment read ratings from it, so it must hold the matching comment
	// layout when they run.
	private View commentView;
	private Handler handler;
	// The comment image that most recently launched a camera or gallery pick; bindImageView writes
	// the picked picture into it when the result arrives.
	private ImageView imgView;
	// Maps each comment image view to the file picked for it; recreated by init, so a page reload
	// drops earlier picks, and buyerComment gets null for a view never picked.
	private Map<ImageView, File> imageFileMap;

	// Listens for the WeChat pay result; initCustomer replaces it on every build and onDestroy
	// unregisters the last one.
	private BroadcastReceiver wxpayReceiver = null;

	// Assigned in getPayDetails only, so it stays null in the supplier view and until payment data
	// has been shown; updateRowStatus looks rows up in it.
	private TableLayout payTable;

	private DbManager db;

	// Lets onResume skip its reload on the first resume, which directly follows onCreate.
	private boolean resumedBefore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the app's shared database, registers this screen in the application's activity
		// list and reads the order id before loading starts.
		sp = getSharedPreferences("CjInfo", MODE_PRIVATE);
		// 打开数据库
		db = x.getDb(CjApplication.daoConfig);

		handler = new Handler();

		((CjApplication) x.app()).addActivity(this);

		orderId = getIntent().getLongExtra(INTENT_EXTRA_ORDER_ID, 0);

		// No layout is set here; setContentView happens only inside the first network callback, so
		// views cannot be touched before that response.
		initializePage();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate, which has just called initializePage itself.
		if(token == null && resumedBefore)
			initializePage();
		// Set after the check, so only later resumes with no token trigger a new load.
		resumedBefore = true;
		CjApplication.setCurrentActivity(this);
	}

	// Must run after setContentView, because it looks up views in whichever buyer or supplier
	// layout was just inflated; both layouts need these ids.
	private void init() {
		toBackBtn = (Button) findViewById(R.id.btn_return);
		actionBarTitle = (TextView) findViewById(R.id.actionBar_title);
		stepsView = (StepsView) findViewById(R.id.processing_stepsview);
		btnAction = (Button) findViewById(R.id.order_action_button);

		imageFileMap = new HashMap<ImageView, File>();

		actionBarTitle.setText("订单详情");
		actionBarTitle.setTextSize(DensityUtil.dip2px(8));
		actionBarTitle.setTextColor(getResources().getColor(
				R.color.txt_black));

		toBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this screen is open: back would leave the app, so the main screen opens.
				if (CjApplication.activityList.size() < 2) {
					startActivity(new Intent(OrderDetailActivity.this,
							MainActivity.class));
					finish();
				} else {
					finish();
				}
			}
		});

		// Shared progress dialog that the comment submits show before their request and dismiss in
		// its callback.
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交...");
	}

	/**
	 * 初始化页面
	 */
	private void initializePage() {

		// Read fresh on every load, so logging in elsewhere and resuming picks up the new token.
		token = Utils.getTokenVo(this);
		if(token != null) {

			// 获取基本数据
			HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());
			// The "_order" selector asks for the order only; its JSON carries an "order" object
			// that is also handed on to getOrderDetails.
			GetWebUtils.orderDetail(headers, orderId + "", "_order", new isLoadDataListener() {
				@Override
				public void loadComplete(int errCode, Object ret) {
					// A non-zero error code leaves the screen without a layout and shows no
					// message.
					if(errCode == 0) {

						JSONObject orderjson = JSON.parseObject((String) ret).getJSONObject("order");
						order = JSONObject.toJavaObject(orderjson, OrderVo.class);

						Myinfo myinfo = null;
						try {
							// Looks up the stored profile whose id equals the token's user id; its
							// supplier and buyer ids decide which side this user is on.
							myinfo = db.selector(Myinfo.class).where("id", "=", token.getUserId()).findFirst();

							// The supplier match is tested first, so a user whose ids match both
							// sides of the same order gets the supplier view.
							if(order.getSupplierId() != null && order.getSupplierId().equals(myinfo.getSupplier_id())) {
								isCustomer = false;
							} else if (order.getBuyerId() != null && order.getBuyerId().equals(myinfo.getBuyer_id())) {
								isCustomer = true;
							} else {
								// With no match the login prompt is shown, while isCustomer keeps
								// its earlier value and the page below is still built with that
								// side's layout.
								toLogin(OrderDetailActivity.this, "登录信息不符,是否重新登录");
							}

							setContentView(isCustomer ? R.layout.activity_order_detail_buyer : R.layout.activity_order_detail_supplier);

							init();

							// 填充界面
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									getOrderDetails(orderjson);
								}
							});

							// The second request differs by side: the buyer asks for service
							// provider, supplier, status and pay data, and the supplier asks only
							// for the purchaser record "mr".
							if(isCustomer) {
								HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());
								GetWebUtils.orderDetail(headers, orderId + "", "mpu_supplier_status_pay", new isLoadDataListener() {
									@Override
									public void loadComplete(int errCode, Object ret) {
										if(errCode == 0) {
											JSONObject data = JSON.parseObject((String) ret);
											initCustomer(data);
										}
									}
								});
							} else {
								HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());
								GetWebUtils.orderDetail(headers, orderId + "", "mr", new isLoadDataListener() {
									@Override
									public void loadComplete(int errCode, Object ret) {
										if (errCode == 0) {
											JSONObject data = JSON.parseObject((String) ret);
											initSupplier(data);
										}
									}
								});
							}
							
						} catch (DbException e) {
							// A database failure is only printed, and the page stays without a
							// layout.
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			// With no stored token the user is asked to log in; accepting returns through
			// onActivityResult, which reloads the page.
			toLogin(OrderDetailActivity.this, "您还没有登录，是否马上登录");
		}
	}

	/** 初始化买断页面 */
	private void initCustomer(JSONObject data) {

		// 页面刷新时先注销上一次注册的接收器
		if(wxpayReceiver != null) {
			// Each rebuild registers a new receiver, so the previous one is removed first to keep
			// a single listener.
			unregisterReceiver(wxpayReceiver);
		}

		wxpayReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
	            // The broadcast carries a success flag and, as its extra data, the pay id that
	            // wxPay put into the request's extData.
	            boolean success = intent.getBooleanExtra("WXPay.Result.Intent.Extra.Success", false);
	            if(success) {
	            	String payid = intent.getStringExtra("WXPay.Result.Intent.Extra.ExtData");
	            	// Only successful payments update the table; a missing or non-numeric id makes
	            	// parseLong throw.
	            	updateRowStatus(Long.parseLong(payid));
	            }
			}
			
		};
		
        // Registered from here on, so WeChat results are caught only while the buyer page is built
        // and this screen is alive.
        registerReceiver(wxpayReceiver, new IntentFilter("WXPay.Result.Intent.Action"));

		// 订单状态
		((TextView) findViewById(R.id.order_detail_state)).setText(order.getStatusText());

		// 状态信息
		if (order.getStatus() == OrderStatus.CANCELED) {
			// A cancelled order shows no stepper at all.
			stepsView.setVisibility(View.GONE);
		} else {
			// Maps status to a completed step for the buyer's seven-step path; for example PAID
			// gives 2 and RECIEVED gives 5, and any unlisted status such as WAIT_CONFIRM stays at
			// 0.
			int completePos = 0;
			if (order.getStatus() == OrderStatus.CONFIRMED)
				completePos = 1;
			if (order.getStatus() == OrderStatus.PAID)
				completePos = 2;
			if (order.getStatus() == OrderStatus.PROCESSING)
				completePos = 3;
			if (order.getStatus() == OrderStatus.FINISHED)
				completePos = 4;
			if (order.getStatus() == OrderStatus.RECIEVED)
				completePos = 5;
			if (order.getStatus() == OrderStatus.APPRAISED)
				completePos = 6;

			stepsView.setCompletedPosition(completePos);
		}

		// 通才信息
		JSONObject mpujson = data.getJSONObject("mpu");
		// A missing or empty "mpu" object leaves the service-provider section as the layout
		// defines it.
		if (mpujson != null && !mpujson.isEmpty()) {
			getMpuDetails(mpujson);
		}

		// 工厂信息
		JSONObject supplierjson = data.getJSONObject("supplier");
		if (supplierjson != null && !supplierjson.isEmpty()) {
			getSupplierDetails(supplierjson);
		}

		// 订单进度
		JSONArray statusArray = data.getJSONArray("status");
		// Status rows and pay rows are built only for non-empty arrays.
		if (statusArray.size() > 0) {
			getStatusDetails(statusArray);
		}

		// 付款信息＆付款进度
		JSONArray payArray = data.getJSONArray("pay");
		if (payArray.size() > 0) {
			getPayDetails(payArray);
		}

	}

	/** 初始化工厂页面 */
	private void initSupplier(JSONObject data) {

		// 订单状态
		if (order.getStatus() == OrderStatus.PAID)
			((TextView) findViewById(R.id.order_detail_state)).setText("已确认");
		else
			((TextView) findViewById(R.id.order_detail_state)).setText(order.getStatusText());

		// 匹配进度
		if (order.getStatus() == OrderStatus.CANCELED) {
			// The state label above shows PAID to the supplier with the confirmed wording; the
			// stepper likewise merges CONFIRMED and PAID into one step.
			stepsView.setVisibility(View.GONE);
		} else {
			// The supplier path has one step fewer than the buyer's, so each later status sits one
			// lower; for example FINISHED gives 3 here but 4 for the buyer.
			int completePos = 0;
			if (order.getStatus() == OrderStatus.CONFIRMED || order.getStatus() == OrderStatus.PAID)
				completePos = 1;
			if (order.getStatus() == OrderStatus.PROCESSING)
				completePos = 2;
			if (order.getStatus() == OrderStatus.FINISHED)
				completePos = 3;
			if (order.getStatus() == OrderStatus.RECIEVED)
				completePos = 4;
			if (order.getStatus() == OrderStatus.APPRAISED)
				completePos = 5;

			stepsView.setCompletedPosition(completePos);
		}

		// 采购信息
		JSONObject mrjson = data.getJSONObject("mr");
		// Only a null "mr" is skipped; an empty object still reaches getMrDetails, which then
		// finds no values.
		if (mrjson != null) {
			getMrDetails(mrjson);
		}
		// Comments are fetched only once the order is appraised, since earlier states have none to
		// show.
		if(order.getStatus() == OrderStatus.APPRAISED) {
			getCommontDetails();
		}

	}
	
    // 付款、登录与拍照／相册页面返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The offline pay screen must return an intent; its "payid" extra, defaulting to 0, picks
    	// the row to mark as paid.
    	if (requestCode == ACTIVITY_REQUEST_CODE_OFFLINEPAY && resultCode == Activity.RESULT_OK) {
	    	updateRowStatus(data.getLongExtra("payid", 0));
    	} else if (requestCode == ACTIVITY_REQUEST_CODE_TOLOGINACTIVITY) {
    		// Any return from login reloads, so declining login still reruns the token check and
    		// may prompt again.
    		initializePage();
	    } else if (requestCode == CameraUtils.REQUEST_CODE_CAMERA && resultCode == RESULT_OK){
	    	// 处理相机返回的数据
			bindImageView(CameraUtils.dealCameraData(data));
	    } else if (requestCode == CameraUtils.REQUEST_CODE_GALLERY && resultCode == RESULT_OK) {
	    	// 处理相册返回的数据
	    	bindImageView(CameraUtils.dealGalleryData(data));
	    }
	    // Camera and gallery results are handed on only when the pick succeeded; a null path from
	    // the helpers is ignored in bindImageView.
	    super.onActivityResult(requestCode, resultCode, data);
   }

	// 处理imageview的数据
	private void bindImageView(String url) {
		// Shows the picked image in the view that started the pick and records its file under that
		// view, so a second pick for the same view replaces the first.
		if (url != null) {
			x.image().bind(imgView, url, CjApplication.imageOptionsCommon);
			// 保存File到Map中
			imageFileMap.put(imgView, new File(url));
		}
	}

    @Override
    protected void onDestroy() {
    	// Unregisters the last WeChat receiver, if any, and removes this screen from the
    	// application's activity list before the framework teardown.
    	if(wxpayReceiver != null) {
    		unregisterReceiver(wxpayReceiver);
    	}
    	((CjApplication) x.app()).removeActivity(this);
    	super.onDestroy();
    }
    
	// Builds the comment form on every click, stores each input view as a tag keyed by its own id
	// so submit code can fetch it, and shows it in a bottom sheet.
	private final OnClickListener btnCommentClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			commentView = LayoutInflater.from(OrderDetailActivity.this).inflate(isCustomer ? R.layout.activity_order_buyer_comment 
																						 : R.layout.activity_order_supplier_comment,
																	   null);
			RatingBar mpuRatingBar = (RatingBar) commentView.findViewById(R.id.order_comment_mpu_rating_s);
			// The service-provider rating is present in both forms; the buyer form adds quality
			// and delivery ratings plus two image pickers, and the supplier form adds a buyer
			// credit rating.
			commentView.setTag(R.id.order_comment_mpu_rating_s, mpuRatingBar);
			mpuRatingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// The label is found through the commentView field, so it updates whichever
					// form is current.
					TextView mpuRatingText = (TextView) commentView.findViewById(R.id.order_comment_mpu_rating_s_text);
					// The cast drops the fraction, so a rating of 3.5 is shown as "3分".
					mpuRatingText.setText((int) rating + "分");
				}
				
			});
			
			commentView.setTag(R.id.order_comment_mpu_text, commentView.findViewById(R.id.order_comment_mpu_text));
			if(isCustomer) { // 如果为买家,有质量＆物流评价
				commentView.setTag(R.id.order_comment_supplier_text, commentView.findViewById(R.id.order_comment_supplier_text));
				RatingBar supplierRatingBarD = (RatingBar) commentView.findViewById(R.id.order_comment_supplier_rating_d);
				commentView.setTag(R.id.order_comment_supplier_rating_d, supplierRatingBarD);
				supplierRatingBarD.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						TextView ratingText = (TextView) commentView.findViewById(R.id.order_comment_supplier_rating_d_text);
						ratingText.setText((int) rating + "分");
					}
				});
				RatingBar supplierRatingBarQ = (RatingBar) commentView.findViewById(R.id.order_comment_supplier_rating_q);
				commentView.setTag(R.id.order_comment_supplier_rating_q, supplierRatingBarQ);
				supplierRatingBarQ.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						TextView ratingText = (TextView) commentView.findViewById(R.id.order_comment_supplier_rating_q_text);
						ratingText.setText((int) rating + "分");
					}
				});
				
				ImageView supplierImage = (ImageView) commentView.findViewById(R.id.order_comment_supplier_image);
				commentView.setTag(R.id.order_comment_supplier_image, supplierImage);
				supplierImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records the target view before opening the picker; the picked file comes
						// back through onActivityResult and is bound to this view.
						imgView = supplierImage;
						Utils.getCameraPick(OrderDetailActivity.this);
					}
				});
				ImageView mpuImage = (ImageView) commentView.findViewById(R.id.order_comment_mpu_image);
				commentView.setTag(R.id.order_comment_mpu_image, mpuImage);
				mpuImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						imgView = mpuImage;
						Utils.getCameraPick(OrderDetailActivity.this);
					}
				});					
			} else {
				RatingBar customerRatingBarS = (RatingBar) commentView.findViewById(R.id.order_comment_customer_rating_s);
				commentView.setTag(R.id.order_comment_customer_rating_s, customerRatingBarS);
				customerRatingBarS.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						TextView ratingText = (TextView) commentView.findViewById(R.id.order_comment_customer_rating_s_text);
						ratingText.setText((int) rating + "分");
					}
				});
			}
			
			// Submit routes to the buyer or supplier handler by the same flag that chose the
			// layout, so the ids each handler reads are present.
			View btnSubmit = commentView.findViewById(R.id.order_comment_submit);
			btnSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isCustomer)
						buyerComment();
					else
						supplierComment();
				}
			});

			// The builder receives the inflated form as its content; the dialog is kept in
			// commentDialog so a successful submit can close it.
			commentDialog = new ActionSheetDialog(OrderDetailActivity.this)
							.builder(commentView);
			commentDialog.show();

		}
	};
	
	// Handles the pay button on unpaid rows; the button's tag is the row's OrderPayVo, set in
	// getPayDetails.
	private final OnClickListener btnPay = new OnClickListener() {
		@Override
		public void onClick(View v) {

			final OrderPayVo pay = (OrderPayVo) v.getTag();
			if (pay != null) {
			    // One sheet item per configured pay type; index 1 opens the offline pay screen and
			    // every other index starts WeChat pay.
			    String[] payType = Configs.payType;
			    ActionSheetDialog typedialog = new ActionSheetDialog(OrderDetailActivity.this)
											    	.builder()
													.setTitle("选择支付方式")
													.setCancelable(false)
													.setCanceledOnTouchOutside(false);
			    for(int i=0; i< payType.length; i++) {
			    	typedialog.addSheetItem(payType[i], SheetItemColor.Blue, new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									if(which == 1) { // 线下支付
										Intent intent = new Intent(OrderDetailActivity.this, OrderPayOfflineActivity.class);
				    					// The offline screen gets the whole pay record and must
				    					// send back its id as "payid" with RESULT_OK for the row
				    					// to update.
				    					intent.putExtra("order_pay", pay);
				    					startActivityForResult(intent, ACTIVITY_REQUEST_CODE_OFFLINEPAY);
									} else { // 微信支付
										wxPay(pay);
									}
								}
					  });
			    }

			    // The sheet can be closed only by choosing an item, since cancel and outside
			    // touches are disabled.
			    typedialog.show();
			}
		}

	};
    
    // Asks the server to prepare a WeChat payment for one pay item and hands the signed fields it
    // returns to the WeChat SDK.
    private void wxPay(OrderPayVo pay) {
		TokenVo token = Utils.getTokenVo(this);
		if (token != null) {
	    	HeadersVo header = new HeadersVo(token.getToken(), token.getUserId());
	    	// The order id on the pay record was set by getPayDetails; the server response must
	    	// carry every field copied into the request below.
	    	GetWebUtils.wxPay(header, pay.getOrderId(), pay.getId(), new isLoadDataListener() {
				@Override
				public void loadComplete(int errCode, Object data) {
					if(errCode == 0) {
						JSONObject json = JSON.parseObject((String) data);
						
						IWXAPI wxApi = WXAPIFactory.createWXAPI(OrderDetailActivity.this, "WX_APP_ID_PLACEHOLDER");
						
					    PayReq request = new PayReq();
					    request.appId = json.getString("appid");
					    request.partnerId = json.getString("partnerid");
					    request.prepayId = json.getString("prepayid");
					    request.packageValue = json.getString("package");
					    request.nonceStr = json.getString("noncestr");
					    request.timeStamp = json.getString("timestamp");
					    request.sign = json.getString("sign");
					    // The pay id travels through WeChat and comes back in the result
					    // broadcast, where the receiver uses it to find the row to mark.
					    request.extData = pay.getId() + "";

					    // Only launches the payment; the outcome arrives later as the broadcast
					    // handled in initCustomer.
					    wxApi.sendReq(request);
					}
				}
			});
		} else {
			// Without a token the login screen opens without a request code, so onResume, not
			// onActivityResult, reloads afterward.
			startActivity(new Intent(this, LoginActivity.class));
		}
    }
    
    // Marks one pay row as paid in place instead of reloading, and records the change for the
    // caller even when no row matches.
    private void updateRowStatus(Long payid) {
    	setResult(ACTIVITY_REQUEST_CODE_ORDERSTATUS_CHANGE);
    	// Rows were tagged with "payrow" plus the pay id, so pay id 17 finds the row tagged
    	// "payrow17"; payTable must already exist.
    	TableRow row = (TableRow)payTable.findViewWithTag("payrow" + payid);
    	if(row != null) {
    		int l = row.getChildCount();
    		// Children from index 2 on are hidden, so the first two cells stay visible, and then
    		// the paid marker is shown.
    		for(int i=2; i<l; i++) {
    			row.getChildAt(i).setVisibility(View.GONE);
    		}
    		row.findViewById(R.id.order_pay_item_paid).setVisibility(View.VISIBLE);
    	}
    }

	private final OnClickListener btnReceiveClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks for confirmation first; only the positive button sends the receipt
			// confirmation, and success rebuilds the page.
			SbdAlertDialog mSbdAlertDialog = new SbdAlertDialog(OrderDetailActivity.this).builder()
																					.setTitle("提示")
																					.setMsg("您的货品是否已经收到？")
																					.setCancelable(false)
																					.setPositiveButton("是的,已经收到", new OnClickListener() {
																						@Override
																						public void onClick(View v) {
																							TokenVo token = Utils.getTokenVo(OrderDetailActivity.this);
																							if (token != null) {
																								HeadersVo header = new HeadersVo(token.getToken(), token.getUserId());
																								
																								// Success reloads through refresh, which also sets
																								// the changed-status result.
																								GetWebUtils.confirmReceived(header, orderId, new isLoadDataListener() {
																									@Override
																									public void loadComplete(int errCode, Object data) {
																										if(errCode == 0)
																											refresh();
																									}
																								});
																								
																							} else {
																								startActivity(new Intent(OrderDetailActivity.this, LoginActivity.class));
																							}
																						}
																					}).setNegativeButton("还没有收到", new OnClickListener() {
																						@Override
																						public void onClick(View v) {
																						}
																					});
			mSbdAlertDialog.show();
		}
	};

	private final OnClickListener btnCancelClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cancel form reuses the commentView field, replacing any comment form held there.
			commentView = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.popupwindow_order_cancel, null);
			CheckBox reson1 = (CheckBox) commentView.findViewById(R.id.order_cancel_reson1);
			CheckBox reson2 = (CheckBox) commentView.findViewById(R.id.order_cancel_reson2);
			CheckBox reson3 = (CheckBox) commentView.findViewById(R.id.order_cancel_reson3);
			CheckBox reson4 = (CheckBox) commentView.findViewById(R.id.order_cancel_reson4);
			CheckBox reson5 = (CheckBox) commentView.findViewById(R.id.order_cancel_reson5);
			CheckBox reson6 = (CheckBox) commentView.findViewById(R.id.order_cancel_reson6);
			final CheckBox reson7 = (CheckBox) commentView.findViewById(R.id.order_cancel_reson7);
			final EditText reson7Text = (EditText) commentView.findViewById(R.id.order_cancel_reson7_text);
			
			// The array order fixes the order of reasons in the text sent; the last box is the
			// free-text reason.
			final CheckBox[] reasonSet = {reson1, reson2, reson3, reson4, reson5, reson6, reson7};
			
			Button cancelCancel = (Button) commentView.findViewById(R.id.bt_order_cancel_cancel);
			Button cancelSubmit = (Button) commentView.findViewById(R.id.bt_order_cancel_submit);
			
			// Typing any text ticks the seventh box and clearing the text unticks it, overriding a
			// manual tick.
			reson7Text.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(s.length() > 0)
						reson7.setChecked(true);
					else
						reson7.setChecked(false);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			ActionSheetDialog typedialog = new ActionSheetDialog(OrderDetailActivity.this).builder(commentView)
												    .setCancelable(false)
												    .setCanceledOnTouchOutside(false);
			
			cancelCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing is only possible through this button, because the sheet is not
					// cancelable and ignores outside touches.
					typedialog.dismiss();
				}
			});
			
			cancelSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TokenVo token = Utils.getTokenVo(OrderDetailActivity.this);
					if (token != null) {
				    	Map<String, String> datamap = new HashMap<String, String>();
				    	// Each ticked label is appended with a leading "|"; if the text then ends
				    	// with the seventh box's label, the typed text is added after it.
				    	StringBuffer resonString = new StringBuffer();
				    	for(int i=0; i<reasonSet.length; i++) {
				    		if(reasonSet[i].isChecked()) {
				    			resonString.append("|" + reasonSet[i].getText().toString());
				    		}
				    	}
				    	// Because the seventh box is last in the array, its label ends the string
				    	// whenever it is ticked; for example, boxes 2 and 7 ticked with text "x"
				    	// give "|label2|label7x".
				    	if(StringUtils.endsWith(resonString.toString(), "其他原因:")) {
				    		resonString.append(reson7Text.getText().toString().trim());
				    	}
				    	// The leading "|" is removed, so the example above becomes
				    	// "label2|label7x"; no ticks send an empty reason.
				    	datamap.put("reason", TextUtils.isEmpty(resonString.toString()) ? "" : resonString.toString().substring(1));
				    	
				    	HeadersVo header = new HeadersVo(token.getToken(), token.getUserId());
				    	GetWebUtils.confirmCancel(header, orderId, datamap, new isLoadDataListener() {
							@Override
							public void loadComplete(int errCode, Object data) {
								if(errCode == 0) {
									// The sheet stays open on failure so the user can retry, and
									// closes and reloads only on success.
									typedialog.dismiss();
									refresh();
								}
							}
						});
				    	
					} else {
						startActivity(new Intent(OrderDetailActivity.this, LoginActivity.class));
					}
				}
			});
		    
		    typedialog.show();
			
		}
	};
	
	/**
	 * 买断评论
	 */
	private void buyerComment(){
		// Reads the three ratings from the buyer form; commentView must hold that form or these
		// lookups fail.
		Float qualityScore = ((RatingBar) commentView.findViewById(R.id.order_comment_supplier_rating_q)).getRating();
		Float deliveryScore = ((RatingBar) commentView.findViewById(R.id.order_comment_supplier_rating_d)).getRating();
		Float serviceScore = ((RatingBar) commentView.findViewById(R.id.order_comment_mpu_rating_s)).getRating();
		// Every rating must be non-zero; any zero shows a reminder and sends nothing.
		if(qualityScore == 0F || deliveryScore == 0F || serviceScore == 0F) {
			Utils.ShowToast(this, "还没有打分哦！");
		} else {
			TokenVo token = Utils.getTokenVo(this);
			if(token != null) {
				pd.show();
				HeadersVo header = new HeadersVo(token.getToken(), token.getUserId());
				OrderCommentVo vo = new OrderCommentVo();
				
				// The supplier-side submit uses the orderId field instead; both should hold the
				// same id once the order has loaded.
				vo.setOrderId(order.getId());
				
				vo.setSupplierId(order.getSupplierId());
				vo.setQualityScore(qualityScore);
				vo.setDeliveryScore(deliveryScore);
				EditText toSupplier = (EditText) commentView.findViewById(R.id.order_comment_supplier_text);
				// Trimmed text is sent, and blank input becomes an empty string.
				vo.setComment2Supplier(TextUtils.isEmpty(toSupplier.getText().toString().trim()) ? "" : toSupplier.getText().toString().trim());
				
				ImageView supplierImage = (ImageView) commentView.getTag(R.id.order_comment_supplier_image);
				// The image sent is whatever the map holds for this view, which is null when
				// nothing was picked.
				if(supplierImage.getResources() != null) {
					vo.setCommentImage2Supplier(imageFileMap.get(supplierImage));
				}
				
				vo.setMpuId(order.getMpuId());
				vo.setServiceScore(serviceScore);
				EditText toMpu = (EditText) commentView.getTag(R.id.order_comment_mpu_text);
				vo.setComment2Mpu(TextUtils.isEmpty(toMpu.getText().toString().trim()) ? "" : toMpu.getText().toString().trim());
				ImageView mpuImage = (ImageView) commentView.getTag(R.id.order_comment_mpu_image);
				if(mpuImage.getResources() != null) {
					vo.setCommentImage2Mpu(imageFileMap.get(mpuImage));
				}
				
				// The progress dialog is closed on every reply; only success closes the form,
				// clears commentDialog and reloads.
				GetWebUtils.buyerComment(header, vo, new isLoadDataListener() {
					@Override
					public void loadComplete(int errCode, Object data) {
						pd.dismiss();
						if(errCode == 0) {
							if(commentDialog != null)
								commentDialog.dismiss();
							commentDialog = null;
							refresh();
						}
					}
				});
				
			} else {
				Utils.toLogin(this);
			}
		}
	}
	
	/**
	 * 工厂评论
	 */
	private void supplierComment(){
		// Reads the buyer credit and service ratings from the supplier form; both must be non-zero
		// before anything is sent.
		Float creditScore = ((RatingBar) commentView.findViewById(R.id.order_comment_customer_rating_s)).getRating();
		Float serviceScore = ((RatingBar) commentView.findViewById(R.id.order_comment_mpu_rating_s)).getRating();
		if(creditScore == 0F || serviceScore == 0F) {
			Utils.ShowToast(this, "还没有打分哦！");
		} else {
			TokenVo token = Utils.getTokenVo(this);
			if(token != null) {
				pd.show();
				HeadersVo header = new HeadersVo(token.getToken(), token.getUserId());
				OrderCommentVo vo = new OrderCommentVo();
				
				vo.setOrderId(orderId);
				
				vo.setBuyerId(order.getBuyerId());
				vo.setCreditScore(creditScore);
				EditText toBuyer = (EditText) commentView.findViewById(R.id.order_comment_customer_text);
				vo.setComment2Buyer(TextUtils.isEmpty(toBuyer.getText().toString().trim()) ? "" : toBuyer.getText().toString().trim());
				
				vo.setMpuId(order.getMpuId());
				vo.setServiceScore(serviceScore);
				EditText toMpu = (EditText) commentView.getTag(R.id.order_comment_mpu_text);
				vo.setComment2Mpu(TextUtils.isEmpty(toMpu.getText().toString().trim()) ? "" : toMpu.getText().toString().trim());
				
				GetWebUtils.supplierComment(header, vo, new isLoadDataListener() {
					@Override
					public void loadComplete(int errCode, Object data) {
						pd.dismiss();
						if(errCode == 0) {
							// The raw reply is printed to standard output before the form closes.
							System.out.println(data);
							if(commentDialog != null)
								commentDialog.dismiss();
							// Hides the action button at once so it cannot be pressed again before
							// the reload replaces the page.
							btnAction.setVisibility(View.INVISIBLE);
							commentDialog = null;
							refresh();
						}
					}
				});
				
			} else {
				Utils.toLogin(this);
			}
		}
	}
	
	/**
	 * 订单详情
	 */
	private void getOrderDetails(JSONObject orderjson){
		
		// Fills the fields both layouts share from the already parsed order and chooses what the
		// action button does; it runs after init from the posted task.
		final TextView tvOrderCode = (TextView) findViewById(R.id.order_detail_code);
		final TextView tvOrderProcessType = (TextView) findViewById(R.id.order_detail_processtype);
		final TextView tvOrderRequireCount = (TextView) findViewById(R.id.order_detail_requireCount);
		final TextView tvOrderRequireDate = (TextView) findViewById(R.id.order_detail_requireDate);
		final TextView tvOrderRegion = (TextView) findViewById(R.id.order_detail_requireRegion);
		final TextView tvOrderPrice = (TextView) findViewById(R.id.order_detail_price);
		final LinearLayout tvOrderModelPics = (LinearLayout) findViewById(R.id.order_detail_modelPictures);
		final TextView tvOrderMemo = (TextView) findViewById(R.id.order_detail_memo);
		
		// The checkbox acts as a collapse toggle: checked hides the section and unchecked shows
		// it.
		CheckBox flexExRequirement = (CheckBox) findViewById(R.id.layout_requirementTitle);
		flexExRequirement.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					findViewById(R.id.layout_requirementContent).setVisibility(View.GONE);
				else
					findViewById(R.id.layout_requirementContent).setVisibility(View.VISIBLE);
			}
		});
		
		CheckBox flexExInfo = (CheckBox) findViewById(R.id.layout_processingTitle);
		flexExInfo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) 
					findViewById(R.id.layout_status_table).setVisibility(View.GONE);
				else
					findViewById(R.id.layout_status_table).setVisibility(View.VISIBLE);
			}
		});
		
		
		// Empty server values show a placeholder in angle brackets instead of a blank.
		tvOrderCode.setText(TextUtils.isEmpty(order.getOrderCode()) ? "<分配中>" : order.getOrderCode());
		tvOrderProcessType.setText(TextUtils.isEmpty(order.getProcessType()) ? "<待确认>" : order.getProcessType());
		// The confirmed count is shown when present, otherwise the required count.
		tvOrderRequireCount.setText(order.getCount() == null ? order.getRequiredCount() + "" : order.getCount() + "");
		// Takes the first ten characters of the formatted date, the length of the date part of the
		// pattern, so the time is dropped.
		tvOrderRequireDate.setText(order.getDeliveryDate() == null ? "<待确认>" : dateFormat.format(order.getDeliveryDate()).substring(0, "yyyy-MM-dd".length()));
		tvOrderRegion.setText(TextUtils.isEmpty(order.getRegion()) ? "<待确认>" : order.getRegion());
		tvOrderPrice.setText(order.getPrice() == null ? "<待确认>" : numberFormat.format(order.getPrice()));
		
		int index = 0;
		// The layout supplies the picture slots; the first picture URL goes to the first child,
		// the second to the second, and so on.
		for(String pic : order.getModelPictures()) {
			ImageView iv = (ImageView) tvOrderModelPics.getChildAt(index++);
			x.image().bind(iv, pic, ImageOptions.DEFAULT);
		}

		tvOrderMemo.setText(TextUtils.isEmpty(order.getMemo()) ? "<无>" : order.getMemo());
		
		// On RECIEVED both sides get the comment button, except a supplier who already commented
		// sees a waiting text with no listener; on APPRAISED only an uncommented supplier gets it.
		if(order.getStatus() == OrderStatus.RECIEVED || order.getStatus() == OrderStatus.APPRAISED) {
		    if(!(isCustomer && order.getStatus() == OrderStatus.APPRAISED) 
		    	&& !(!isCustomer && order.getStatus() == OrderStatus.APPRAISED && order.isSupplierAlreadyComment())) {
		    	
		    	btnAction.setVisibility(View.VISIBLE);
		    	if(!isCustomer && order.getStatus() == OrderStatus.RECIEVED && order.isSupplierAlreadyComment()) {
		    		btnAction.setText("您已评价，等待对方评价");
		    	} else {
		    		btnAction.setText("发表评价");
			    	btnAction.setOnClickListener(btnCommentClick);
		    	}
		    }
		} else if(isCustomer && order.getStatus() == OrderStatus.FINISHED) {
		    btnAction.setVisibility(View.VISIBLE);
	    	btnAction.setText("确认收货");
	    	btnAction.setOnClickListener(btnReceiveClick);
	    } else if(isCustomer && order.getStatus() == OrderStatus.WAIT_CONFIRM) {
		    btnAction.setVisibility(View.VISIBLE);
	    	btnAction.setText("取消订单");
	    	btnAction.setOnClickListener(btnCancelClick);
	    } 
	}
	
	/**
	 * 通才服务信息
	 */
	private void getMpuDetails(JSONObject mpujson){
		// Shows the service section and its arrow icon, and wires the title as a collapse toggle.
		CheckBox flexExServiceMessage = (CheckBox) findViewById(R.id.layout_serviceMessageTitle);
		flexExServiceMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_factory_pop, 0);
		findViewById(R.id.layout_serviceMessageContent).setVisibility(View.VISIBLE);
		findViewById(R.id.order_service_mpu).setVisibility(View.VISIBLE);
		
		// Same title checkbox as above; getSupplierDetails wires this same view too, and the later
		// call's listener replaces the earlier one with identical behaviour.
		CheckBox flexExServiceMessageV2 = (CheckBox) findViewById(R.id.layout_serviceMessageTitle);
		flexExServiceMessageV2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		            
		            @Override
		            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		                    if(isChecked)
		                            findViewById(R.id.layout_serviceMessageContent).setVisibility(View.GONE);
		                    else
		                            findViewById(R.id.layout_serviceMessageContent).setVisibility(View.VISIBLE);
		            }
		    });
		
		if(mpujson != null){
			
			// Header image, name, customer score, serve count and business age come straight from
			// the "mpu" object; getFloatValue and getIntValue give 0 for a missing key.
			x.image().bind((ImageView) findViewById(R.id.iv_exportDetailsHeadline_pic), mpujson.getString("headerImg"), CjApplication.imageOptionsCommon);

			((TextView) findViewById(R.id.tv_exportDetailsHeadline_exportName)).setText(mpujson.getString("name"));
			((RatingBar) findViewById(R.id.exportDetailsHeadline_rating_s)).setRating(mpujson.getFloatValue("customerScore"));
			((TextView) findViewById(R.id.tv_exportDetailsHeadline_sscore)).setText(mpujson.getFloatValue("customerScore") + "");
			// The high-score badge is hidden unless SupplierMpuUtils.isScoreHigh accepts the
			// customer score.
			if(!SupplierMpuUtils.isScoreHigh(mpujson.getFloatValue("customerScore"))){
				((ImageView) findViewById(R.id.iv_exportDetailsHeadline_sscoreHigh)).setVisibility(View.INVISIBLE);
			}
			((TextView) findViewById(R.id.tv_exportDetailsHeadline_serviceNum)).setText(mpujson.getIntValue("serveNum") + "");
			((TextView) findViewById(R.id.tv_exportDetailsHeadline_serviceTime)).setText(mpujson.getIntValue("businessAge") + "");

		}
	}
	
	/**
	 * 加工厂信息
	 */
	private void getSupplierDetails(JSONObject supplierjson){
		
		// Uses the same service section as getMpuDetails but reveals the factory block, so both
		// blocks can show together.
		CheckBox flexExServiceMessage = (CheckBox) findViewById(R.id.layout_serviceMessageTitle);
		flexExServiceMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_factory_pop, 0);
		findViewById(R.id.layout_serviceMessageContent).setVisibility(View.VISIBLE);
		findViewById(R.id.order_service_factory).setVisibility(View.VISIBLE);
		
		CheckBox flexExServiceMessageV2 = (CheckBox) findViewById(R.id.layout_serviceMessageTitle);
		flexExServiceMessageV2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					findViewById(R.id.layout_serviceMessageContent).setVisibility(View.GONE);
				else
					findViewById(R.id.layout_serviceMessageContent).setVisibility(View.VISIBLE);
			}
		});
		
		if(supplierjson != null){
			
			x.image().bind((ImageView) findViewById(R.id.iv_factoryDetailsHeadline_pic), supplierjson.getString("headerImg"), CjApplication.imageOptionsCommon);

			((TextView) findViewById(R.id.tv_factoryDetailsHeadline_factoryName)).setText(supplierjson.getString("name"));
			((RatingBar) findViewById(R.id.factoryDetailsHeadline_rating_q)).setRating(supplierjson.getFloatValue("qualityScore"));
			((TextView) findViewById(R.id.tv_factoryDetailsHeadline_qscore)).setText(supplierjson.getFloatValue("qualityScore") + "");
			((TextView) findViewById(R.id.tv_factoryDetailsHeadline_distance)).setVisibility(View.GONE);
			// Each badge for quality and delivery is hidden separately, depending on whether its
			// own score counts as high.
			if(!SupplierMpuUtils.isScoreHigh(supplierjson.getFloatValue("qualityScore"))){
				((ImageView) findViewById(R.id.iv_factoryDetailsHeadline_qscoreHigh)).setVisibility(View.INVISIBLE);
			}
			((RatingBar) findViewById(R.id.factoryDetailsHeadline_rating_d)).setRating(supplierjson.getFloatValue("deliveryScore"));
			((TextView) findViewById(R.id.tv_factoryDetailsHeadline_dscore)).setText(supplierjson.getFloatValue("deliveryScore") + "");
			if(!SupplierMpuUtils.isScoreHigh(supplierjson.getFloatValue("deliveryScore"))){
				((ImageView) findViewById(R.id.iv_factoryDetailsHeadline_dscoreHigh)).setVisibility(View.INVISIBLE);
			}

		}
		
	}
	
	/**
	 * 付款信息
	 */
	private void getPayDetails(JSONArray payArray){
		// Builds one table row per pay item, wires pay buttons on unpaid items and shows a total
		// with the formula that produced it.
		LayoutInflater layoutInflater =LayoutInflater.from(this);
		
		// 付款打开按钮
		LinearLayout paymentLayout = (LinearLayout) findViewById(R.id.layout_payment);
		paymentLayout.setVisibility(View.VISIBLE);
		
		CheckBox flexExPayment= (CheckBox) findViewById(R.id.layout_paymentTitle);
		flexExPayment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_factory_pop, 0);
		findViewById(R.id.layout_paymentContent).setVisibility(View.VISIBLE);
		
		// 收起－展开事件 
		CheckBox flexExPaymentV2 = (CheckBox) findViewById(R.id.layout_paymentTitle);
		flexExPaymentV2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					findViewById(R.id.layout_paymentContent).setVisibility(View.GONE);
				else
					findViewById(R.id.layout_paymentContent).setVisibility(View.VISIBLE);
			}
		});
		
		// The section title becomes the payment-plan text when the order has one.
		if (order.getPaymentPlan()!=null) {
			((CheckBox) findViewById(R.id.layout_paymentTitle)).setText("付款协议："+order.getPaymentPlan());
		}
		
		Float sumMoney = 0F;
		String sumMoneyFormula = "";
		payTable = (TableLayout)findViewById(R.id.layout_pay_table);
		// Rows are built only into an empty table, so a second call on the same layout adds no
		// duplicate rows.
		if(payTable.getChildCount() == 0) {
			int l = payArray.size();
			
			for(int i=0; i<l; i++) {
				// Each pay record gets the order id here, because wxPay later sends it with the
				// pay id.
				OrderPayVo pay = JSONObject.toJavaObject(payArray.getJSONObject(i), OrderPayVo.class);
				pay.setOrderId(order.getId());
				TableRow row = (TableRow) layoutInflater.inflate(R.layout.activity_order_detail_pay_item,
														  null);
				// The tag lets updateRowStatus find this row later by its pay id.
				row.setTag("payrow" + pay.getId());
				
				TextView txPayType = (TextView) row.findViewById(R.id.order_pay_item_type);
				txPayType.setText(pay.getName());
				TextView txPayNumber = (TextView) row.findViewById(R.id.order_pay_item_number);
				txPayNumber.setText("￥" + numberFormat.format(pay.getMoney()));
				
				// Unpaid, paid and checked items count toward the total, free items show as amount
				// minus itself, and cancelled items are left out; for example 100 unpaid, 50 paid,
				// 30 free and 20 cancelled give "100.00+50.00+30.00-30.00" and a total of 150.00.
				switch(pay.getStatus()) {
					case NO_PAYMENT: {
						View view = row.findViewById(R.id.order_pay_item_action);
						view.setVisibility(View.VISIBLE);
						view.setTag(pay);
					    view.setOnClickListener(btnPay);
						sumMoney += pay.getMoney();
						sumMoneyFormula += numberFormat.format(pay.getMoney()) + "+";
						break;
					}
					case PAID:
					case CHECKED: {
						row.findViewById(R.id.order_pay_item_paid).setVisibility(View.VISIBLE);
						sumMoney += pay.getMoney();
						sumMoneyFormula += numberFormat.format(pay.getMoney()) + "+";
						break;
					}
					case CANCELED: {
						row.findViewById(R.id.order_pay_item_cancel).setVisibility(View.VISIBLE);
						break;
					}
					case FREE: {
						row.findViewById(R.id.order_pay_item_free).setVisibility(View.VISIBLE);
						sumMoneyFormula += numberFormat.format(pay.getMoney()) + numberFormat.format(-pay.getMoney()) + "+";
						break;
					}
					default:
						break;
				}
				payTable.addView(row, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			}
			payTable.requestLayout();
		}
		// Removes the trailing "+" left by the last counted item; with nothing counted the formula
		// stays empty and the total reads 0.00.
		if (sumMoneyFormula.length() > 0) {
			sumMoneyFormula = sumMoneyFormula.substring(0, sumMoneyFormula.length() - 1);
		}
		TextView sunMoneyProcess = (TextView) findViewById(R.id.order_detail_pay_sum_money_process);
		TextView sunMoneyResult = (TextView) findViewById(R.id.order_detail_pay_sum_money_result);
		sunMoneyProcess.setText("合计：" + sumMoneyFormula);
		sunMoneyResult.setText(" = ￥" + numberFormat.format(sumMoney));

	}
	
	/**
	 * 订单进度
	 */
	private void getStatusDetails(JSONArray statusArray){
		// Lists the order's status history as table rows in the order the server sent them.
		LayoutInflater layoutInflater =LayoutInflater.from(this);
		TableLayout statusTable = (TableLayout) findViewById(R.id.layout_status_table);
		statusTable.setVisibility(View.VISIBLE);
		// Column index 2, the third column, may shrink so long memo text wraps instead of widening
		// the table.
		statusTable.setColumnShrinkable(2, true);
	    // As with the pay table, rows are added only when the table is empty.
	    if(statusTable.getChildCount() == 0) {
		int l = statusArray.size();
	    for (int i = 0; i < l; i++) {
	    	OrderStatusVo status = JSONObject.toJavaObject(statusArray.getJSONObject(i), OrderStatusVo.class);
			TableRow row = (TableRow) layoutInflater.inflate(R.layout.activity_order_detail_stutas_item, null);
			
			TextView txStatusDate = (TextView) row.findViewById(R.id.order_status_item_date);
			// Unlike the delivery date, history entries keep the full date and time.
			txStatusDate.setText(dateFormat.format(status.getCreatedTime()));
			
			TextView txStatusStatus = (TextView) row.findViewById(R.id.order_status_item_status);
			txStatusStatus.setText(status.getStatusStr());
			
			TextView txStatusContent = (TextView) row.findViewById(R.id.order_status_item_content);
			txStatusContent.setText(status.getMemo());
			
			ImageView statusContentPic = (ImageView) row.findViewById(R.id.order_status_item_contentPic);
			// The picture is shown only when the entry has an image URL; otherwise it is removed
			// from the layout.
			if (!TextUtils.isEmpty(status.getStatusImg())) {
				statusContentPic.setVisibility(View.VISIBLE);
				x.image().bind(statusContentPic, status.getStatusImg(), CjApplication.imageOptionsCommon);
			}else{
				statusContentPic.setVisibility(View.GONE);
			}
			
			TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			statusTable.addView(row,params);// 从上而下
			
	    }
	    statusTable.requestLayout();
	    return;}

	}
	
	/**
	 * 采购 信息
	 */
	private void getMrDetails(JSONObject mrjson){
		
		((TextView) findViewById(R.id.layout_order_linkinfoTitle)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
		// Shows the purchaser block and removes its title icon.
		findViewById(R.id.layout_order_linkinfoContent).setVisibility(View.VISIBLE);
		
		// This wires the title checkbox that getOrderDetails already wired, replacing that
		// listener, so in the supplier view it toggles the contact block.
		CheckBox flexExInfo = (CheckBox) findViewById(R.id.layout_processingTitle);
		flexExInfo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					findViewById(R.id.layout_order_linkinfoContent).setVisibility(View.GONE);
				else
					findViewById(R.id.layout_order_linkinfoContent).setVisibility(View.VISIBLE);
			}
		});
		
		ImageView mrHeader = (ImageView) findViewById(R.id.order_detail_mr_header_image);
		// The purchaser's header image uses the circular image options, unlike the square options
		// used elsewhere on this page.
		x.image().bind(mrHeader, mrjson.getString("headerImg"), CjApplication.imageOptionsCircle);

		TextView txtName = (TextView) findViewById(R.id.order_detail_mr_name);
		txtName.setText(mrjson.getString("username"));
		
		TextView txtMobile = (TextView) findViewById(R.id.order_detail_mr_mobile);
		// An empty mobile hides the field; otherwise a tap opens the dialer with the number filled
		// in, without placing the call.
		if(TextUtils.isEmpty(mrjson.getString("mobile"))){
			txtMobile.setVisibility(View.GONE);
		}else{
			txtMobile.setText(mrjson.getString("mobile"));
			txtMobile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 系统拨打电话
					Uri uri = Uri.parse("tel:" + mrjson.getString("mobile"));
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}
			});
		}
		
		TextView txtQQ = (TextView) findViewById(R.id.order_detail_mr_qq);
		// An empty QQ value hides the field; a tap opens a QQ chat link for that number, and
		// startActivity throws if no installed app handles the scheme.
		if(TextUtils.isEmpty(mrjson.getString("qq"))){
			txtQQ.setVisibility(View.GONE);
		}else{
			txtQQ.setText(mrjson.getString("qq"));
			txtQQ.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + mrjson.getString("qq") +"&version=1";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
		
	}
	
	/**
	 * 获取评论
	 */
	private void getCommontDetails(){
		// Loads comments on the order's supplier, filtered to this order, and shows them in the
		// comment list.
		TokenVo token = Utils.getTokenVo(this);
		if(token != null) {
			HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());
			GetWebUtils.getComments(headers, "supplier", order.getSupplierId(), orderId, new isLoadDataListener() {
				
				@Override
				public void loadComplete(int errCode, Object data) {
					if(errCode == 0) {
						// The list is made visible before parsing, even when the reply later turns
						// out to hold no comments.
						findViewById(R.id.layout_order_commentContent).setVisibility(View.VISIBLE);
				    	ListView commentList = (ListView) findViewById(R.id.layout_order_commentContent);
						// The comments sit as a JSON array under "datas" and are mapped to
						// CommentsDetailsVo items.
						String comments = JSON.parseObject((String) data).getString("datas");
						List<CommentsDetailsVo> commentVo = JSON.parseArray(comments, CommentsDetailsVo.class);
						// Only a non-empty list gets an adapter, an arrow icon and a collapse
						// toggle.
						if(commentVo.size() > 0){
							((CheckBox) findViewById(R.id.layout_order_commentTitle)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_factory_pop, 0);
							
							CheckBox flexExComment = (CheckBox) findViewById(R.id.layout_order_commentTitle);
							flexExComment.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									if(isChecked)
										findViewById(R.id.layout_order_commentContent).setVisibility(View.GONE);
									else
										findViewById(R.id.layout_order_commentContent).setVisibility(View.VISIBLE);
								}
							});
							
							CommentDetailsAdapter commentAdapter = new CommentDetailsAdapter(OrderDetailActivity.this, commentVo);
							commentList.setAdapter(commentAdapter);
							// The helper sets the list's height from its items.
							GetNativeUtils.setListViewHeightBasedOnChildren(commentList);
						}
					}
				}
			});
			
		} else {
			Utils.toLogin(this);
		}
	}
	
	
	/**
	 * 刷新界面
	 */
	public void refresh(){
		// Marks the order as changed for the caller, then reruns onCreate, which reloads the order
		// and replaces the whole layout with fresh views.
		setResult(ACTIVITY_REQUEST_CODE_ORDERSTATUS_CHANGE);
		onCreate(null);
	}
	
	// Prompts for login; refusing finishes the given screen, and accepting opens login for a
	// result, whose return reruns initializePage.
	public void toLogin(final Context con, String message){
		SbdAlertDialog mSbdAlertDialog = new SbdAlertDialog(con).builder()
																.setTitle("提示")
																.setMsg(message)
																.setNegativeButton("不了,谢谢", new OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		((Activity)con).finish();
																	}
																}).setPositiveButton("马上去！", new OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		((Activity)con).startActivityForResult(new Intent(con, LoginActivity.class), ACTIVITY_REQUEST_CODE_TOLOGINACTIVITY);
																	}
																});
		mSbdAlertDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Only this screen is open: back would leave the app, so the main screen opens.
			if (CjApplication.activityList.size() < 2) {
		    	startActivity(new Intent(OrderDetailActivity.this,MainActivity.class));
			}
		}
		// The key still goes to the default handling, so after opening the main screen this screen
		// also closes as usual.
		return super.onKeyDown(keyCode, event);
	}

}
