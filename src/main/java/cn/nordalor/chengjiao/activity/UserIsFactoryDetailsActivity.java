/*
 * Edits one section of the signed-in user's factory or shop profile. The section is chosen by the
 * integer "titleNameCode" intent extra: codes 11–16 save through GetWebUtils.saveUserIsFactory and
 * codes 21–26 through saveUserIsShop. init loads the local Myinfo row, the xUtils database and a
 * progress dialog, and only then does onCreate build the matching layout and wire its buttons.
 * Each submit checks network and token, copies the form into myinfo and posts a string map with
 * token headers. On success it writes the returned supplier or buyer id and myinfo back to the
 * local database and finishes. Image slots share photosImageView, photosImageViewCancel and
 * photosPathMap, which onActivityResult fills after the camera or gallery picker returns.
 */
package cn.nordalor.chengjiao.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.bean.BuyerTag;
import cn.nordalor.chengjiao.bean.Capacity;
import cn.nordalor.chengjiao.bean.Myinfo;
import cn.nordalor.chengjiao.bean.Tag;
import cn.nordalor.chengjiao.view.SbdFlowLayout;
import cn.nordalor.chengjiao.vo.HeadersVo;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.configs.Configs;
import cn.nordalor.util.CameraUtils;
import cn.nordalor.util.GetWebUtils;
import cn.nordalor.util.GetWebUtils.isLoadDataListener;
import cn.nordalor.util.Utils;
import cn.nordalor.util.Utils.checkPositiveListener;
import cn.nordalor.util.ValidateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Each instance edits exactly one profile section. All form views are fields so that shared
 * helpers such as bindImageView and the two upload methods can read whichever section onCreate
 * built.
 */
public class UserIsFactoryDetailsActivity extends BaseActivty {

	private ProgressDialog pd;
	private DbManager db;
	private Myinfo myinfo;
	/**
	 * Section selector read once in onCreate. Submit handlers of the shared layouts (12/22, 14/25,
	 * 15/26, 16/23) read it again to choose between the factory and the shop endpoint.
	 */
	private int detailNameCode;

	private Button cancel;
	private Button submit;

	private RelativeLayout factoryPortraitLayout;
	private ImageView factoryPortrait;
	private TextView factoryNameTitle;
	private EditText factoryName;
	private RadioGroup factoryNatrue;
	private EditText factoryUrl;
	private EditText factoryWorkerNum;
	private EditText factoryLimitYear;
	private EditText factoryTag;

	/**
	 * Image slot that the next camera or gallery result is bound to. Each slot's click listener
	 * sets it before opening the picker, so a result always lands in the slot tapped last.
	 */
	private ImageView photosImageView;
	/**
	 * Remove label of the current slot. The portrait listeners never set it, so it stays null on
	 * the basic-info screens, and bindImageView then uses the circular options and shows no label.
	 */
	private TextView photosImageViewCancel;
	/**
	 * Picked or already-stored image path for each slot. Submit handlers read it to decide what to
	 * upload, and remove listeners delete the entry so the image is dropped.
	 */
	private Map<ImageView, String> photosPathMap;

	private LinearLayout factoryWorkerNumRl;
	private LinearLayout factoryLimitYearRl;
	private LinearLayout factoryTagRl;

	/**
	 * oldPhoneNum is the stored phone, read at submit time. newPhoneNum is the trimmed number for
	 * which the last captcha request succeeded, and submit compares the field against it.
	 */
	private String oldPhoneNum;
	private String newPhoneNum;

	private ImageView card_pic1;
	private TextView card_pic1_cancel;

	private ImageView intro_pic1, intro_pic2;
	private TextView intro_pic1_cancel, intro_pic2_cancel;
	private EditText intro_content;

	private TextView address_zone;
	private EditText addrress_detail;
	/**
	 * Province, city and district names handed to the area picker as its starting selection. The
	 * 16/23 branch fills it from the stored region or from a default.
	 */
	private String[] addressSet = { "", "", "" };

	// 经营信息
	private LinearLayout ll_userisshop;
	private TableLayout tl_userisfactory;
	/**
	 * Every business checkbox built in case 13. Each box's view id is a Tag id, so submit can join
	 * the ids of the checked boxes directly.
	 */
	private List<CheckBox> factoryTaglist;
	private SbdFlowLayout userisshop_type;
	private SbdFlowLayout userisshop_target;
	/**
	 * Every buyer-tag checkbox built in case 24. Each box's view id is its Tag id, as in
	 * factoryTaglist.
	 */
	private List<CheckBox> buyerTaglist;

	/**
	 * Captcha row. Its visibility also works as the flag that tells the contact submit whether a
	 * code was requested on this screen.
	 */
	private LinearLayout linkmanCheckcodeRL;
	private EditText linkman_job;
	private EditText linkman_name;
	private EditText linkman_telphone;
	private EditText linkman_checkcode;
	private Button linkman_getCheckCode;

	private Handler handler;

	/**
	 * Runs init first because every branch reads db, myinfo, photosPathMap or pd. It then builds
	 * exactly one section, so only that section's view fields are non-null in this instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();

		// A missing extra gives 0, which falls through to the default case.
		detailNameCode = getIntent().getIntExtra("titleNameCode", 0);
		switch (detailNameCode) {
		// 工厂基本信息
		case 11:
			// Factory basics share the condition layout with case 21. Here the worker count,
			// business years and notes rows stay visible, and the first two are required.
			setContentLayout(R.layout.include_userisfactorydetails_condition);
			initTopBarForLeft("工厂基本信息");

			factoryPortraitLayout = (RelativeLayout) findViewById(R.id.layout_userisfactory_portrait);
			factoryPortrait = (ImageView) findViewById(R.id.iv_userisfactory_portrait);
			factoryNameTitle = (TextView) findViewById(R.id.tv_userisfactory_factoryNameTitle);
			factoryName = (EditText) findViewById(R.id.ed_userisfactory_factoryName);
			factoryNatrue = (RadioGroup) findViewById(R.id.ed_userisfactory_factoryNatrue);
			factoryUrl = (EditText) findViewById(R.id.ed_userisfactory_factoryUrl);
			factoryWorkerNum = (EditText) findViewById(R.id.ed_userisfactory_factoryWorkerNum);
			factoryLimitYear = (EditText) findViewById(R.id.ed_userisfactory_factoryLimitYear);
			factoryTag = (EditText) findViewById(R.id.ed_userisfactory_factoryTag);

			// Sets only photosImageView, so bindImageView shows the chosen photo with the circular
			// options and no remove label.
			factoryPortrait.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					photosImageView = factoryPortrait;
					Utils.getCameraPick(UserIsFactoryDetailsActivity.this);
				}
			});

			// myinfo is null when init found no row for the stored userId, and the form then
			// starts empty.
			if (myinfo != null) {
				x.image().bind(factoryPortrait, myinfo.getHeaderImg(), CjApplication.imageOptionsCircle);
				factoryNameTitle.setText("企业名称");
				factoryName.setText(myinfo.getName());
				if (myinfo.getType() != null && myinfo.getType().equals("COMPANY")) {
					factoryNatrue.check(R.id.rb_userisfactory_company);
				} else if (myinfo.getType() != null && myinfo.getType().equals("PERSON")) {
					factoryNatrue.check(R.id.rb_userisfactory_person);
				}
				factoryUrl.setText(myinfo.getSiteUrl());
				// employees is a string and businessAge an int. An empty string or 0 is shown as a
				// blank field rather than "0".
				factoryWorkerNum.setText(StringUtils.isEmpty(myinfo.getEmployees()) ? ""
						: String.valueOf(myinfo.getEmployees()));
				factoryLimitYear.setText(myinfo.getBusinessAge() == 0 ? "" : String.valueOf(myinfo.getBusinessAge()));
				factoryTag.setText(myinfo.getNotes());
			}

			submit = (Button) findViewById(R.id.bt_userisfactorydetails_condition_submit);
			cancel = (Button) findViewById(R.id.bt_userisfactorydetails_condition_cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Name, worker count and years must be filled in, and both numbers must then
					// parse to nonzero values. For example, workers "12" with years "0" shows the
					// zero-number toast and sends nothing.
					if (!TextUtils.isEmpty(factoryName.getText().toString())
							&& !TextUtils.isEmpty(factoryWorkerNum.getText().toString())
							&& !TextUtils.isEmpty(factoryLimitYear.getText().toString())) {
						if (Integer.parseInt(factoryWorkerNum.getText().toString()) != 0
								&& Integer.parseInt(factoryLimitYear.getText().toString()) != 0) {
							// When Utils.hasNetwork returns false, the click ends here without a
							// request or a toast.
							if (Utils.hasNetwork(getApplicationContext())) {
								TokenVo token = Utils.getTokenVo(getApplicationContext());
								if (token != null) {
									String type = null;
									// getCheckedRadioButtonId returns -1 when neither radio is
									// checked, which leaves type null. Any checked id other than
									// the company button counts as PERSON.
									int num = factoryNatrue.getCheckedRadioButtonId();
									if (num != -1) {
										if (num == R.id.rb_userisfactory_company) {
											type = "COMPANY";
										} else {
											type = "PERSON";
										}
									}

									// photosPathMap holds only a newly picked portrait path. With
									// no new pick, headerImg becomes null in memory and is left
									// out of the request.
									myinfo.setHeaderImg(
											photosPathMap.get(factoryPortrait) == null ? null : photosPathMap.get(factoryPortrait));
									myinfo.setName(factoryName.getText().toString());
									myinfo.setType(type);
									myinfo.setSiteUrl(factoryUrl.getText().toString());
									myinfo.setEmployees(factoryWorkerNum.getText().toString());
									myinfo.setBusinessAge(Integer.parseInt(factoryLimitYear.getText().toString()));
									myinfo.setNotes(factoryTag.getText().toString());

									// All values go as strings; employees and businessAge pass
									// through String.valueOf. type is put even when null, since
									// HashMap accepts null values.
									Map<String, String> datamap = new HashMap<String, String>();
									if (myinfo.getHeaderImg() != null) {
										datamap.put("headerImg", myinfo.getHeaderImg());// 传头像图片
									}
									datamap.put("name", myinfo.getName());
									datamap.put("type", myinfo.getType());
									datamap.put("siteUrl", myinfo.getSiteUrl());
									datamap.put("employees", String.valueOf(myinfo.getEmployees()));
									datamap.put("businessAge", String.valueOf(myinfo.getBusinessAge()));
									datamap.put("notes", myinfo.getNotes());
									// The token and user id go as request headers on every save in
									// this class.
									HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());
									// On success the profile data is refreshed through
									// Utils.initMineData, and the toast and finish wait for its
									// callback. finish is posted with runOnUiThread so it runs on
									// the UI thread whatever thread delivers the callback.
									GetWebUtils.saveUserIsFactory(datamap, headers, new isLoadDataListener() {
										@Override
										public void loadComplete(int errCode, Object respondCode) {
											if (errCode == 0) {
												Utils.initMineData(UserIsFactoryDetailsActivity.this, token,
														new Callback() {

															@Override
															public boolean handleMessage(Message msg) {
																toast("提交成功");
																runOnUiThread(new Runnable() {

																	@Override
																	public void run() {
																		finish();
																	}
																});

																return false;
															}
														});
											} else {
												toast("提交失败");
											}
										}
									});
								} else {
									// A null token means there is no saved login, so the login
									// screen opens instead of submitting.
									Utils.toLogin(UserIsFactoryDetailsActivity.this);
								}
							}
						} else {
							toast("数字项不可以是“0”");
						}
					} else {
						toast("带*为必填项");
					}
				}
			});
			break;

		// 主营业务
		case 13:
			// Restyles a checkbox whenever its checked state changes, so its look always follows
			// the state. The preselection below relies on setChecked firing this listener.
			OnCheckedChangeListener listenerfactory = new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						buttonView.setBackgroundResource(R.drawable.userisfactory_business_selected);
						buttonView.setTextColor(getResources().getColor(R.color.txt_white));
					} else {
						buttonView.setBackgroundResource(R.drawable.userisfactory_business_unselected);
						buttonView.setTextColor(getResources().getColor(R.color.txt_black));
					}
				}
			};

			setContentLayout(R.layout.include_userisfactorydetails_busness);
			initTopBarForLeft("工厂主营业务");

			// The business layout holds both the shop section and the factory table, and case 13
			// shows only the table.
			ll_userisshop = (LinearLayout) findViewById(R.id.ll_userisshop);
			ll_userisshop.setVisibility(View.GONE);
			tl_userisfactory = (TableLayout) findViewById(R.id.tl_userisfactory);
			tl_userisfactory.setVisibility(View.VISIBLE);
			factoryTaglist = new ArrayList<CheckBox>();

			// Saved capacities for this supplier decide which boxes start checked. With no
			// supplier id, or on a DbException, the list stays null and nothing is preselected.
			List<Capacity> listCapacity = null;
			if (myinfo.getSupplier_id() != null) {
				try {
					listCapacity = db.selector(Capacity.class).where("supplier_id", "=", myinfo.getSupplier_id())
							.findAll();
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			}

			// Builds one TableRow per order type. Each row holds a centred name cell and a flow
			// layout with one checkbox per variety listed for that type in
			// CjApplication.mOrderVarietyMap.
			for (int typeIndex = 0; typeIndex < CjApplication.mOrderType.length; typeIndex++) {
				try {
					String name_row = CjApplication.mOrderType[typeIndex];
					TableRow tablerow = new TableRow(this);
					tablerow.setDividerDrawable(getResources().getDrawable(R.drawable.line_gray_vertical));
					tablerow.setShowDividers(TableRow.SHOW_DIVIDER_MIDDLE);

					TextView tv1 = new TextView(this);
					tv1.setText(name_row);
					tv1.setBackgroundColor(getResources().getColor(R.color.white));
					tv1.setGravity(Gravity.CENTER_HORIZONTAL);
					LayoutParams tv1params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					tablerow.addView(tv1, tv1params);

					SbdFlowLayout sf2 = new SbdFlowLayout(this);
					String[] value_row = CjApplication.mOrderVarietyMap.get(name_row);
					for (int i = 0; i < value_row.length; i++) {
						// Each variety's checkbox id is the id of the Tag row matching its process
						// type and category. This is how checked boxes map back to tag ids on
						// submit.
						Tag tag = db.selector(Tag.class).where("process_type", "=", name_row).and("category", "=",
								value_row[i]).findFirst();
						int typeId = tag.getId();

						CheckBox cb = new CheckBox(this);
						cb.setId(typeId);
						cb.setText(value_row[i]);
						cb.setTextColor(getResources().getColor(R.color.txt_black));
						cb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
						cb.setBackgroundResource(R.drawable.userisfactory_business_unselected);
						cb.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

						cb.setOnCheckedChangeListener(listenerfactory);
						// Capacity tag ids are strings and are parsed before the comparison. A
						// matching capacity checks the box.
						if (listCapacity != null) {
							for (Capacity capacity : listCapacity) {
								if (typeId == Integer.parseInt(capacity.getTag_id())) {
									cb.setBackgroundResource(R.drawable.userisfactory_business_selected);
									cb.setTextColor(getResources().getColor(R.color.txt_white));
									cb.setChecked(true);
								}
							}
						}
						factoryTaglist.add(cb);
						sf2.addView(cb);
					}
					sf2.setBackgroundColor(getResources().getColor(R.color.white));
					LayoutParams sf2params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tablerow.addView(sf2, sf2params);

					TableLayout.LayoutParams tablerowparams = new TableLayout.LayoutParams(
							TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
					tablerowparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
					tl_userisfactory.addView(tablerow, tablerowparams);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			}

			submit = (Button) findViewById(R.id.bt_userisfactorydetails_business_submit);
			cancel = (Button) findViewById(R.id.bt_userisfactorydetails_business_cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked ids are joined with a leading comma that is then cut off. For
					// example, ids 5 and 9 give ",5,9" and then "5,9". With nothing checked the
					// result is an empty string, which is still sent as capacities.
					String temporaryId = new String();
					for (CheckBox temporary : factoryTaglist) {
						if (temporary.isChecked()) {
							temporaryId += "," + temporary.getId();
						}
					}
					// Final copy so the asynchronous callback can read the joined ids.
					final String capturedTagIds;
					if (temporaryId.length() == 0) {
						capturedTagIds = "";
					} else {
						capturedTagIds = temporaryId.substring(1);
					}
					if (Utils.hasNetwork(getApplicationContext())) {
						TokenVo token = Utils.getTokenVo(getApplicationContext());
						if (token != null) {
							Map<String, String> datamap = new HashMap<String, String>();
							datamap.put("capacities", capturedTagIds);
							HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());

							GetWebUtils.saveUserIsFactory(datamap, headers, new isLoadDataListener() {
								@Override
								public void loadComplete(int errCode, Object respondCode) {
									if (errCode == 0) {
										toast("提交成功");
										// The response is used as the supplier id. Its local
										// capacity rows are deleted, then one row is inserted per
										// submitted tag id, so the local table matches what was
										// just saved.
										try {
											// 修改配置
											db.execNonQuery("delete from wks_capacity where supplier_id =" + respondCode);
											if (capturedTagIds.length() != 0) {
												String[] tagIds = capturedTagIds.split(",");
												for (int i = 0; i < tagIds.length; i++) {
													db.execNonQuery("insert into wks_capacity(supplier_id, tag_id) values ("
															+ respondCode + "," + tagIds[i] + ")");
												}
											}
											// 本地保存
											myinfo.setSupplier_id(Long.parseLong((String) respondCode));
											// Stores the returned supplier id on myinfo and saves
											// it, so later visits to case 13 can query capacities
											// by it.
											db.saveOrUpdate(myinfo);
										} catch (DbException e) {
											e.printStackTrace();
										}
										// finish comes after the try, so a failed local write
										// still closes the screen once the server accepted the
										// save.
										finish();
									} else {
										toast("提交失败");
									}
								}
							});
						} else {
							Utils.toLogin(UserIsFactoryDetailsActivity.this);
						}
					}
				}
			});
			break;
		// 工厂简介
		case 12:
		case 22:
			// Codes 12 and 22 share the intro layout; submit picks the factory or shop endpoint
			// from detailNameCode.
			setContentLayout(R.layout.include_userisfactorydetails_intro);
			initTopBarForLeft("简介");

			intro_content = (EditText) findViewById(R.id.ed_userisfactory_intro_content);
			intro_pic1 = (ImageView) findViewById(R.id.iv_userisfactory_intro_pic1);
			intro_pic1_cancel = (TextView) findViewById(R.id.tv_userisfactory_intro_pic1_cancel);
			intro_pic2 = (ImageView) findViewById(R.id.iv_userisfactory_intro_pic2);
			intro_pic2_cancel = (TextView) findViewById(R.id.tv_userisfactory_intro_pic2_cancel);

			if (myinfo != null) {
				intro_content.setText(myinfo.getSummary());
				if (!TextUtils.isEmpty(myinfo.getSummary_img())) {
					// summary_img holds up to two paths joined by "|". One entry fills the first
					// slot, two fill both, and any other count binds nothing. Stored paths are
					// also put into photosPathMap so an untouched image is kept on submit.
					String[] summaryImgs = myinfo.getSummary_img().split("\\|");
					switch (summaryImgs.length) {
					case 1:
						x.image().bind(intro_pic1, summaryImgs[0]);
						intro_pic1_cancel.setVisibility(View.VISIBLE);
						photosPathMap.put(intro_pic1, summaryImgs[0]);
						break;
					case 2:
						x.image().bind(intro_pic1, summaryImgs[0]);
						x.image().bind(intro_pic2, summaryImgs[1]);
						intro_pic1_cancel.setVisibility(View.VISIBLE);
						intro_pic2_cancel.setVisibility(View.VISIBLE);
						photosPathMap.put(intro_pic1, summaryImgs[0]);
						photosPathMap.put(intro_pic2, summaryImgs[1]);
						break;
					}
				}
			}

			// Intro slots set both the target view and its remove label, so bindImageView shows
			// the label and uses the common options.
			intro_pic1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					photosImageView = intro_pic1;
					photosImageViewCancel = intro_pic1_cancel;
					Utils.getCameraPick(UserIsFactoryDetailsActivity.this);
				}
			});

			intro_pic2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					photosImageView = intro_pic2;
					photosImageViewCancel = intro_pic2_cancel;
					Utils.getCameraPick(UserIsFactoryDetailsActivity.this);
				}
			});

			// Remove rebinds the slot with a null url and the placeholder options, then drops the
			// slot from photosPathMap. Submit then leaves that image out of both image lists.
			intro_pic1_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					x.image().bind(intro_pic1, null, CjApplication.imageOptionsPlus);
					intro_pic1_cancel.setVisibility(View.GONE);
					photosPathMap.remove(intro_pic1);
				}
			});

			intro_pic2_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					x.image().bind(intro_pic2, null, CjApplication.imageOptionsPlus);
					intro_pic2_cancel.setVisibility(View.GONE);
					photosPathMap.remove(intro_pic2);
				}
			});

			submit = (Button) findViewById(R.id.bt_userisfactorydetails_intro_submit);
			cancel = (Button) findViewById(R.id.bt_userisfactorydetails_intro_cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (Utils.hasNetwork(getApplicationContext())) {
						TokenVo token = Utils.getTokenVo(getApplicationContext());
						if (token != null) {
							// 保存简介到内存对象
							myinfo.setSummary(intro_content.getText().toString());
							// The summary text is set on myinfo before the request, so it stays
							// changed in memory even if the request fails.
							Map<String, String> datamap = new HashMap<String, String>();
							datamap.put("summary", myinfo.getSummary());// 传简介
							// 传简介图片：服务器上已有的图片与新选的本地图片分开
							List<String> summaryImg = new ArrayList<String>();
							// Paths starting with the server URL prefix are images already on the
							// server and go to oldSummaryImgs. Any other path is a newly picked
							// local file and goes to summaryImgs. Slot 1 is checked before slot 2,
							// so each list keeps slot order.
							List<String> oldSummaryImg = new ArrayList<String>();
							if (photosPathMap.get(intro_pic1) != null) {
								if (StringUtils.startsWith(photosPathMap.get(intro_pic1), "http://testworkers.example")) {
									oldSummaryImg.add(photosPathMap.get(intro_pic1));
								} else {
									summaryImg.add(photosPathMap.get(intro_pic1));
								}
							}
							if (photosPathMap.get(intro_pic2) != null) {
								if (StringUtils.startsWith(photosPathMap.get(intro_pic2), "http://testworkers.example")) {
									oldSummaryImg.add(photosPathMap.get(intro_pic2));
								} else {
									summaryImg.add(photosPathMap.get(intro_pic2));
								}
							}
							// summaryImgs is sent only when a new file was chosen. oldSummaryImgs
							// is always sent, as an empty string when no server image remains.
							if (summaryImg.size() > 0) {
								datamap.put("summaryImgs", StringUtils.join(summaryImg.toArray(), "|"));
							}
							if (oldSummaryImg.size() > 0) {
								datamap.put("oldSummaryImgs", StringUtils.join(oldSummaryImg.toArray(), "|"));
							} else {
								datamap.put("oldSummaryImgs", "");
							}

							// The local value lists new files before kept server images. For
							// example, a server image in slot 1 and a new file in slot 2 are
							// stored as "newPath|serverPath".
							summaryImg.addAll(oldSummaryImg);
							myinfo.setSummary_img(StringUtils.join(summaryImg.toArray(), "|"));

							// The dialog stays up until the request fails or initMineData calls
							// back. While it shows, dispatchTouchEvent swallows touches.
							pd.show();
							// 请求头参数
							HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());
							// Intro text and images go to the factory endpoint for 12 and to the
							// shop endpoint for 22; the success flow is the same apart from which
							// id is stored.
							if (detailNameCode == 12) {
								GetWebUtils.saveUserIsFactory(datamap, headers, new isLoadDataListener() {
									@Override
									public void loadComplete(int errCode, Object respondCode) {
										if (errCode == 0) {
											toast("提交成功");
											try {
												// The response string is stored as the supplier id
												// and saved before the refresh starts.
												myinfo.setSupplier_id(Long.parseLong((String) respondCode));
												db.saveOrUpdate(myinfo);
												Utils.initMineData(UserIsFactoryDetailsActivity.this, token,
														new Callback() {

															@Override
															public boolean handleMessage(Message msg) {
																pd.dismiss();
																runOnUiThread(new Runnable() {

																	@Override
																	public void run() {
																		finish();
																	}
																});

																return false;
															}
														});
											} catch (DbException e) {
												e.printStackTrace();
											}

										} else {
											toast("提交失败");
											pd.dismiss();
										}
									}
								});
							} else if (detailNameCode == 22) {
								GetWebUtils.saveUserIsShop(datamap, headers, new isLoadDataListener() {
									@Override
									public void loadComplete(int errCode, Object respondCode) {
										if (errCode == 0) {
											toast("提交成功");
											try {
												// 提交成功,buyercode 返回code写入数据库，更新本地
												myinfo.setBuyer_id(Long.parseLong((String) respondCode));
												// Same flow as the factory branch, but the response
												// is stored as the buyer id.
												db.saveOrUpdate(myinfo);
												Utils.initMineData(UserIsFactoryDetailsActivity.this, token,
														new Callback() {

															@Override
															public boolean handleMessage(Message msg) {
																pd.dismiss();
																runOnUiThread(new Runnable() {

																	@Override
																	public void run() {
																		finish();
																	}
																});

																return false;
															}
														});
											} catch (DbException e) {
												e.printStackTrace();
											}
										} else {
											toast("提交失败");
											pd.dismiss();
										}
									}
								});
							}
						} else {
							Utils.toLogin(UserIsFactoryDetailsActivity.this);
						}
					}
				}
			});
			break;

		case 14:
		case 25:
			// Contact details for the supplier (14) or the buyer (25). Both use the same views and
			// differ only in which Myinfo properties and endpoint they use.
			setContentLayout(R.layout.include_userisfactorydetails_linkman);
			initTopBarForLeft("联系人信息");

			linkman_job = (EditText) findViewById(R.id.ed_userisfactory_linkman_job);
			linkman_name = (EditText) findViewById(R.id.ed_userisfactory_linkman_name);
			linkman_getCheckCode = (Button) findViewById(R.id.bt_userisfactory_linkman_getCheckCode);
			linkman_telphone = (EditText) findViewById(R.id.ed_userisfactory_linkman_telphone);
			linkman_checkcode = (EditText) findViewById(R.id.ed_userisfactory_linkman_checkcode);
			linkmanCheckcodeRL = (LinearLayout) findViewById(R.id.rl_userisfactory_linkman_checkcode);
			// The captcha row starts hidden and appears only after a code request.
			linkmanCheckcodeRL.setVisibility(View.GONE);

			if (myinfo != null) {
				if (detailNameCode == 14) {
					linkman_job.setText(myinfo.getSupplier_title());
					linkman_name.setText(myinfo.getSupplier_linkman());

					// A stored phone is shown with the verified end icon and no code button. With
					// no stored phone, the code button is shown so a number can be verified.
					if (myinfo.getSupplier_phone() != null) {
						linkman_telphone.setText(myinfo.getSupplier_phone());
						linkman_getCheckCode.setVisibility(View.GONE);
						linkman_telphone.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
								R.drawable.userisfactory_telphoneischecked, 0);
					} else {
						linkman_getCheckCode.setVisibility(View.VISIBLE);
					}
				} else if (detailNameCode == 25) {
					linkman_job.setText(myinfo.getBuyer_title());
					linkman_name.setText(myinfo.getBuyer_linkman());

					if (myinfo.getBuyer_phone() != null) {
						linkman_telphone.setText(myinfo.getBuyer_phone());
						linkman_getCheckCode.setVisibility(View.GONE);
						linkman_telphone.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
								R.drawable.userisfactory_telphoneischecked, 0);
					} else {
						linkman_getCheckCode.setVisibility(View.VISIBLE);
					}
				}
			}

			linkman_getCheckCode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a number accepted by ValidateUtils.validateTel triggers a request. The
					// captcha row and the timer start at once, without waiting for the response.
					if (ValidateUtils.validateTel(linkman_telphone.getText().toString())) {
						GetWebUtils.getCaptcha(linkman_telphone.getText().toString(), new isLoadDataListener() {
							@Override
							public void loadComplete(int errCode, Object respondCode) {
								// The code goes to the phone only; the server checks it with the new number.
								if (errCode == 0) {
									newPhoneNum = linkman_telphone.getText().toString().trim();
								} else {
									toast((String) respondCode);
								}
							}
						});
						linkmanCheckcodeRL.setVisibility(View.VISIBLE);
						// Counts 60000 ms down in 1000 ms steps and shows the whole seconds left;
						// for example, 42300 ms left shows "42秒后再试". The button stays disabled
						// until onFinish restores its label.
						new CountDownTimer(60000, 1000) {

							@Override
							public void onTick(long millisUntilFinished) {
								linkman_getCheckCode.setText(millisUntilFinished / 1000 + "秒后再试");
								linkman_getCheckCode.setEnabled(false);
							}

							@Override
							public void onFinish() {
								linkman_getCheckCode.setText("获取验证码");
								linkman_getCheckCode.setEnabled(true);
							}
						}.start();
					} else {
						toast("手机号码不正确！");
					}
				}
			});

			submit = (Button) findViewById(R.id.bt_userisfactorydetails_linkman_submit);
			cancel = (Button) findViewById(R.id.bt_userisfactorydetails_linkman_cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Name and phone are required; the job title may be empty.
					if (!linkman_name.getText().toString().isEmpty() && !linkman_telphone.getText().toString().isEmpty()) {
						// 获取原手机号
						if (detailNameCode == 14) {
							oldPhoneNum = myinfo.getSupplier_phone();
						} else if (detailNameCode == 25) {
							oldPhoneNum = myinfo.getBuyer_phone();
						}
						// A hidden row means no code was requested on this screen. An unchanged
						// number uploads directly. A changed number instead clears the verified
						// icon and shows the code button, with no upload.
						if (linkmanCheckcodeRL.getVisibility() == View.GONE) {
							if (!StringUtils.equals(linkman_telphone.getText().toString(), oldPhoneNum)) {
								toast("修改后的手机号需要验证");
								linkman_getCheckCode.setVisibility(View.VISIBLE);
								linkman_telphone.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
							} else {
								if (detailNameCode == 14) {
									uploadSupplierLink();
								} else if (detailNameCode == 25) {
									uploadBuyerLink();
								}
							}
						} else {
							// With the row visible, an empty code with a changed number is
							// rejected. Otherwise upload goes ahead when the number equals the
							// stored one, or equals after trimming the number of the last
							// successful captcha request. Any other number must be verified again,
							// for example one edited after the code was requested.
							if (linkman_checkcode.getText().toString().isEmpty()
									&& !StringUtils.equals(linkman_telphone.getText().toString(), oldPhoneNum)) {

								toast("验证错误！");
							} else {
								if (StringUtils.equals(linkman_telphone.getText().toString(), oldPhoneNum)
										|| StringUtils.equals(linkman_telphone.getText().toString().trim(),
												newPhoneNum)) {
									if (detailNameCode == 14) {
										uploadSupplierLink();
									} else if (detailNameCode == 25) {
										uploadBuyerLink();
									}
								} else {
									toast("修改后的号码需要验证");
								}
							}
						}
					} else {
						toast("带*为必填项");
					}
				}
			});

			break;

		case 15:
		case 26:
			// Business card image for the supplier (15) or the buyer (26).
			setContentLayout(R.layout.include_userisfactorydetails_card);
			initTopBarForLeft("上传名片");

			card_pic1 = (ImageView) findViewById(R.id.iv_userisfactory_card_pic1);
			card_pic1_cancel = (TextView) findViewById(R.id.tv_userisfactory_card_pic1_cancel);

			// All listeners, including submit and cancel, are wired only inside this null check,
			// so with no local Myinfo row the buttons have no handlers.
			if (myinfo != null) {
				if (!TextUtils.isEmpty(myinfo.getCard_img())) {
					x.image().bind(card_pic1, myinfo.getCard_img());
					card_pic1_cancel.setVisibility(View.VISIBLE);
					photosPathMap.put(card_pic1, myinfo.getCard_img());
				}

				card_pic1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						photosImageView = card_pic1;
						photosImageViewCancel = card_pic1_cancel;
						Utils.getCameraPick(UserIsFactoryDetailsActivity.this);
					}
				});

				card_pic1_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						x.image().bind(card_pic1, null, CjApplication.imageOptionsPlus);
						card_pic1_cancel.setVisibility(View.GONE);
						photosPathMap.remove(card_pic1);
					}
				});

				submit = (Button) findViewById(R.id.bt_userisfactorydetails_card_submit);
				cancel = (Button) findViewById(R.id.bt_userisfactorydetails_card_cancel);
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
				submit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Utils.hasNetwork(getApplicationContext())) {
							TokenVo token = Utils.getTokenVo(getApplicationContext());
							if (token != null) {
								Map<String, String> datamap = new HashMap<String, String>();
								// 名片处理
								if (photosPathMap.get(card_pic1) != null) {
									datamap.put("cardImg", photosPathMap.get(card_pic1));
								} else {
									datamap.put("delCardImg", "true");
									photosPathMap.remove(card_pic1);
								}

								myinfo.setCard_img(photosPathMap.get(card_pic1));
								// The dialog blocks touches until the request fails or the refresh
								// callback dismisses it.
								pd.show();
								HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());
								if (detailNameCode == 15) {
									GetWebUtils.saveUserIsFactory(datamap, headers, new isLoadDataListener() {
										@Override
										public void loadComplete(int errCode, Object respondCode) {
											if (errCode == 0) {
												toast("提交成功");
												try {
													// 提交成功,factorycode 返回code写入数据库，更新本地
													myinfo.setSupplier_id(Long.parseLong((String) respondCode));
													db.saveOrUpdate(myinfo);
													Utils.initMineData(UserIsFactoryDetailsActivity.this, token,
															new Callback() {

																@Override
																public boolean handleMessage(Message msg) {
																	pd.dismiss();
																	runOnUiThread(new Runnable() {

																		@Override
																		public void run() {
																			finish();
																		}
																	});

																	return false;
																}
															});
												} catch (DbException e) {
													e.printStackTrace();
												}
											} else {
												toast("提交失败");
												pd.dismiss();
											}
										}
									});
								} else if (detailNameCode == 26) {
									GetWebUtils.saveUserIsShop(datamap, headers, new isLoadDataListener() {
										@Override
										public void loadComplete(int errCode, Object respondCode) {
											if (errCode == 0) {
												toast("提交成功");
												try {
													// 提交成功,buyercode 返回code写入数据库，更新本地
													myinfo.setBuyer_id(Long.parseLong((String) respondCode));
													db.saveOrUpdate(myinfo);
													Utils.initMineData(UserIsFactoryDetailsActivity.this, token,
															new Callback() {

																@Override
																public boolean handleMessage(Message msg) {
																	pd.dismiss();
																	runOnUiThread(new Runnable() {

																		@Override
																		public void run() {
																			finish();
																		}
																	});

																	return false;
																}
															});
												} catch (DbException e) {
													e.printStackTrace();
												}
											} else {
												toast("提交失败");
												pd.dismiss();
											}
										}
									});
								}
							} else {
								Utils.toLogin(UserIsFactoryDetailsActivity.this);
							}
						}
					}
				});
			}

			break;

		case 16:
		case 23:
			// Address for the supplier (16) or the buyer (23).
			setContentLayout(R.layout.include_userisfactorydetails_address);
			initTopBarForLeft("地址信息");

			address_zone = (TextView) findViewById(R.id.tv_userisfactory_address_zone);
			addrress_detail = (EditText) findViewById(R.id.ed_userisfactory_addrress_detail);
			// 没有地址数据时，初始化默认广州花都区
			if (myinfo.getRegion_id() != 0) {
				// 地址转换
				String region = Utils.regionFromIdtoString(myinfo.getRegion_id(), false);
				// The region string is split on "-" with empty tokens kept, and the tokens are
				// copied into addressSet so the picker opens on the stored names. For example,
				// "A-B-C" fills all three slots.
				address_zone.setText(region);
				System.arraycopy(StringUtils.splitPreserveAllTokens(region, "-"), 0, addressSet, 0,
						StringUtils.splitPreserveAllTokens(region, "-").length);
				addrress_detail.setText(myinfo.getAddress());
			} else {
				addressSet = new String[] {"广东省", "广州市", "花都区" };
			}
			address_zone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The picker starts at addressSet and returns a String array with three names
					// and the region id at index 3. The label joins the names with no separator.
					// region_id changes on myinfo at once but reaches the server only on submit.
					Utils.getAreaPick(UserIsFactoryDetailsActivity.this, addressSet, false, null, new checkPositiveListener() {

						@Override
						public void loadComplete(Object positive) {
							address_zone.setText(((String[]) positive)[0] + ((String[]) positive)[1]
									+ ((String[]) positive)[2]);
							addressSet = new String[] { ((String[]) positive)[0], ((String[]) positive)[1],
									((String[]) positive)[2] };
							myinfo.setRegion_id(Integer.parseInt(((String[]) positive)[3]));
						}
					}).show();
				}
			});

			submit = (Button) findViewById(R.id.bt_userisfactorydetails_address_submit);
			cancel = (Button) findViewById(R.id.bt_userisfactorydetails_address_cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utils.hasNetwork(getApplicationContext())) {
						TokenVo token = Utils.getTokenVo(getApplicationContext());
						if (token != null) {
							myinfo.setAddress(addrress_detail.getText().toString());
							Map<String, String> datamap = new HashMap<String, String>();
							datamap.put("address", myinfo.getAddress());// 传地址
							// regionId is the in-memory region_id, which stays 0 when there was no
							// stored region and none was picked.
							datamap.put("regionId", String.valueOf(myinfo.getRegion_id()));

							HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());
							if (detailNameCode == 16) {
								GetWebUtils.saveUserIsFactory(datamap, headers, new isLoadDataListener() {
									@Override
									public void loadComplete(int errCode, Object respondCode) {
										if (errCode == 0) {
											toast("提交成功");
											try {
												// 提交成功,factorycode 返回code写入数据库，更新本地
												myinfo.setSupplier_id(Long.parseLong((String) respondCode));
												db.saveOrUpdate(myinfo);
											} catch (DbException e) {
												e.printStackTrace();
											}
											finish();
										} else {
											toast("提交失败");
										}
									}
								});
							} else if (detailNameCode == 23) {
								GetWebUtils.saveUserIsShop(datamap, headers, new isLoadDataListener() {
									@Override
									public void loadComplete(int errCode, Object respondCode) {
										if (errCode == 0) {
											toast("提交成功");
											try {
												// 提交成功,buyercode 返回code写入数据库，更新本地
												myinfo.setBuyer_id(Long.parseLong((String) respondCode));
												db.saveOrUpdate(myinfo);
											} catch (DbException e) {
												e.printStackTrace();
											}
											finish();
										} else {
											toast("提交失败");
										}
									}
								});
							}
						} else {
							Utils.toLogin(UserIsFactoryDetailsActivity.this);
						}
					}
				}
			});
			break;

		// Although default sits before cases 21 and 24, Java switch matching does not depend on
		// position, so those cases still run. The default branch only sets a plain layout and
		// wires no buttons.
		default:
			setContentLayout(R.layout.activity_user_is_factory_details);// 默认
			break;

		// 商家基本信息
		case 21:
			// Shop basics reuse the factory condition layout, hide the worker count, years and
			// notes rows, and require only the name.
			setContentLayout(R.layout.include_userisfactorydetails_condition);
			initTopBarForLeft("商家基本信息");

			factoryPortraitLayout = (RelativeLayout) findViewById(R.id.layout_userisfactory_portrait);
			factoryPortrait = (ImageView) findViewById(R.id.iv_userisfactory_portrait);
			factoryNameTitle = (TextView) findViewById(R.id.tv_userisfactory_factoryNameTitle);
			factoryName = (EditText) findViewById(R.id.ed_userisfactory_factoryName);
			factoryNatrue = (RadioGroup) findViewById(R.id.ed_userisfactory_factoryNatrue);
			factoryUrl = (EditText) findViewById(R.id.ed_userisfactory_factoryUrl);
			factoryWorkerNum = (EditText) findViewById(R.id.ed_userisfactory_factoryWorkerNum);
			factoryLimitYear = (EditText) findViewById(R.id.ed_userisfactory_factoryLimitYear);
			factoryTag = (EditText) findViewById(R.id.ed_userisfactory_factoryTag);

			factoryWorkerNumRl = (LinearLayout) findViewById(R.id.rl_userisfactory_factoryWorkerNum);
			factoryLimitYearRl = (LinearLayout) findViewById(R.id.rl_userisfactory_factoryLimitYear);
			factoryTagRl = (LinearLayout) findViewById(R.id.rl_userisfactory_factoryTag);
			factoryWorkerNumRl.setVisibility(View.GONE);
			factoryLimitYearRl.setVisibility(View.GONE);
			factoryTagRl.setVisibility(View.GONE);

			factoryPortrait.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					photosImageView = factoryPortrait;
					Utils.getCameraPick(UserIsFactoryDetailsActivity.this);
				}
			});

			if (myinfo != null) {
				x.image().bind(factoryPortrait, myinfo.getHeaderImg(), CjApplication.imageOptionsCircle);
				factoryNameTitle.setText("商家名称");
				factoryName.setText(myinfo.getName());
				if (myinfo.getType() != null && myinfo.getType().equals("COMPANY")) {
					factoryNatrue.check(R.id.rb_userisfactory_company);
				} else if (myinfo.getType() != null && myinfo.getType().equals("PERSON")) {
					factoryNatrue.check(R.id.rb_userisfactory_person);
				}
				factoryUrl.setText(myinfo.getSiteUrl());
			}

			submit = (Button) findViewById(R.id.bt_userisfactorydetails_condition_submit);
			cancel = (Button) findViewById(R.id.bt_userisfactorydetails_condition_cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the name is checked here, since the numeric rows are hidden and never
					// sent.
					if (factoryName.getText().toString().isEmpty()) {
						toast("带*为必填项");
					} else {
						if (Utils.hasNetwork(getApplicationContext())) {
							TokenVo token = Utils.getTokenVo(getApplicationContext());
							if (token != null) {
								String type = null;
								int num = factoryNatrue.getCheckedRadioButtonId();
								if (num != -1) {
									if (num == R.id.rb_userisfactory_company) {
										type = "COMPANY";
									} else {
										type = "PERSON";
									}
								}

								// As in case 11, only a newly picked portrait is sent, and
								// headerImg is null in memory otherwise.
								myinfo.setHeaderImg(
										photosPathMap.get(factoryPortrait) == null ? null : photosPathMap.get(factoryPortrait));
								myinfo.setName(factoryName.getText().toString());
								myinfo.setType(type);
								myinfo.setSiteUrl(factoryUrl.getText().toString());

								Map<String, String> datamap = new HashMap<String, String>();
								if (myinfo.getHeaderImg() != null) {
									datamap.put("headerImg", myinfo.getHeaderImg());// 传头像图片
								}
								datamap.put("name", myinfo.getName());
								datamap.put("type", myinfo.getType());
								datamap.put("siteUrl", myinfo.getSiteUrl());
								HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());
								// Posts to the shop endpoint; on success it refreshes through
								// initMineData before finishing.
								GetWebUtils.saveUserIsShop(datamap, headers, new isLoadDataListener() {
									@Override
									public void loadComplete(int errCode, Object respondCode) {
										if (errCode == 0) {
											Utils.initMineData(UserIsFactoryDetailsActivity.this, token,
													new Callback() {

														@Override
														public boolean handleMessage(Message msg) {
															toast("提交成功");
															runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	finish();
																}
															});

															return false;
														}
													});
										} else {
											toast("提交失败");
										}

									}
								});
							} else {
								Utils.toLogin(UserIsFactoryDetailsActivity.this);
							}
						}
					}
				}
			});
			break;

		case 24:
			// Same restyling role as listenerfactory, applied to both the buyer-tag and the claim
			// checkboxes.
			OnCheckedChangeListener listenershop = new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						buttonView.setBackgroundResource(R.drawable.userisfactory_business_selected);
						buttonView.setTextColor(getResources().getColor(R.color.txt_white));
					} else {
						buttonView.setBackgroundResource(R.drawable.userisfactory_business_unselected);
						buttonView.setTextColor(getResources().getColor(R.color.txt_black));
					}
				}
			};

			setContentLayout(R.layout.include_userisfactorydetails_busness);
			initTopBarForLeft("经营信息");

			// Case 24 shows the shop section of the shared layout and hides the factory table.
			ll_userisshop = (LinearLayout) findViewById(R.id.ll_userisshop);
			ll_userisshop.setVisibility(View.VISIBLE);
			tl_userisfactory = (TableLayout) findViewById(R.id.tl_userisfactory);
			tl_userisfactory.setVisibility(View.GONE);

			userisshop_type = (SbdFlowLayout) findViewById(R.id.flow_userisshop_type);
			userisshop_target = (SbdFlowLayout) findViewById(R.id.flow_userisshop_target);

			buyerTaglist = new ArrayList<CheckBox>();
			List<BuyerTag> listBuyerTag = null;
			// Saved buyer tags for this buyer decide preselection. Without a buyer id, or on a
			// DbException, no box starts checked.
			if (myinfo.getBuyer_id() != null) {
				try {
					listBuyerTag = db.selector(BuyerTag.class).where("wks_buyer_id", "=", myinfo.getBuyer_id())
							.findAll();
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			}

			List<Tag> buyerTagList;
			try {
				// One checkbox per Tag row of class BuyerTag, with the tag id as view id and the
				// tag key as label. A saved BuyerTag whose managetypes_id parses to that id checks
				// the box.
				buyerTagList = db.selector(Tag.class).where("tagclass", "=", "BuyerTag").findAll();
				for (int i = 0; i < buyerTagList.size(); i++) {
					CheckBox cb = new CheckBox(this);
					cb.setId(buyerTagList.get(i).getId());
					cb.setText(buyerTagList.get(i).getTagkey());
					cb.setTextColor(getResources().getColor(R.color.txt_black));
					cb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
					cb.setBackgroundResource(R.drawable.userisfactory_business_unselected);
					cb.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

					cb.setOnCheckedChangeListener(listenershop);

					if (listBuyerTag != null) {
						for (BuyerTag tag : listBuyerTag) {
							if (Integer.parseInt(tag.getManagetypes_id()) == buyerTagList.get(i).getId()) {
								cb.setBackgroundResource(R.drawable.userisfactory_business_selected);
								cb.setTextColor(getResources().getColor(R.color.txt_white));
								cb.setChecked(true);
							}
						}
					}
					buyerTaglist.add(cb);
					userisshop_type.addView(cb);
				}
			} catch (DbException e1) {
				e1.printStackTrace();
			}

			// Claim boxes carry no id; they are matched and submitted by their text, which comes
			// from Configs.CLAIM_NAME.
			List<CheckBox> claimlist = new ArrayList<CheckBox>();

			String[] claim = null;

			// Stored claims are one "|"-joined string, and null leaves every claim box unchecked.
			if (myinfo.getClaim() == null) {
				claim = null;
			} else {
				claim = myinfo.getClaim().split("\\|");
			}

			for (int i = 0; i < Configs.CLAIM_NAME.length; i++) {
				CheckBox cb = new CheckBox(this);
				cb.setText(Configs.CLAIM_NAME[i]);
				cb.setTextColor(getResources().getColor(R.color.txt_black));
				cb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
				cb.setBackgroundResource(R.drawable.userisfactory_business_unselected);
				cb.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

				cb.setOnCheckedChangeListener(listenershop);

				if (claim != null) {
					for (int j = 0; j < claim.length; j++) {
						if (claim[j].equals(Configs.CLAIM_NAME[i])) {
							cb.setBackgroundResource(R.drawable.userisfactory_business_selected);
							cb.setTextColor(getResources().getColor(R.color.txt_white));
							cb.setChecked(true);
						}
					}
				}
				claimlist.add(cb);
				userisshop_target.addView(cb);
			}

			submit = (Button) findViewById(R.id.bt_userisfactorydetails_business_submit);
			cancel = (Button) findViewById(R.id.bt_userisfactorydetails_business_cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tag Id
					String temporaryId = new String();
					// Joins the checked buyer tag ids as in case 13; for example, 2 and 8 give
					// "2,8".
					for (CheckBox temporary : buyerTaglist) {
						if (temporary.isChecked()) {
							temporaryId += "," + temporary.getId();
						}
					}
					final String capturedBuyerTagIds;
					if (temporaryId.length() == 0) {
						capturedBuyerTagIds = "";
					} else {
						capturedBuyerTagIds = temporaryId.substring(1);
					}

					// Claim
					String temporaryName = new String();
					// Claims are joined by their text with "|", the same format read back from
					// myinfo.getClaim above. For example, two checked names A and B give "A|B".
					for (CheckBox temporary : claimlist) {
						if (temporary.isChecked()) {
							temporaryName += "|" + temporary.getText();
						}
					}
					final String claimName;
					if (temporaryName.length() == 0) {
						claimName = "";
					} else {
						claimName = temporaryName.substring(1);
					}

					if (Utils.hasNetwork(getApplicationContext())) {
						TokenVo token = Utils.getTokenVo(getApplicationContext());
						if (token != null) {
							Map<String, String> datamap = new HashMap<String, String>();
							datamap.put("buyerTagsId", capturedBuyerTagIds);
							datamap.put("claim", claimName);
							HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());

							GetWebUtils.saveUserIsShop(datamap, headers, new isLoadDataListener() {

								@Override
								public void loadComplete(int errCode, Object respondCode) {
									if (errCode == 0) {
										toast("提交成功");
										// The response is used as the buyer id, and its local
										// wks_buyer_tag rows are replaced by one row per submitted
										// id.
										try {
											// 修改配置
											db.execNonQuery("delete from wks_buyer_tag where wks_buyer_id ="
													+ (String) respondCode);
											if (capturedBuyerTagIds.length() != 0) {
												String[] tagIds = capturedBuyerTagIds.split(",");
												for (int i = 0; i < tagIds.length; i++) {
													db.execNonQuery("insert into wks_buyer_tag(wks_buyer_id, managetypes_id) values ("
															+ (String) respondCode + "," + tagIds[i] + ")");
												}
											}
											// 本地保存
											myinfo.setBuyer_id(Long.parseLong((String) respondCode));
											// The claim string is kept only after a successful
											// save, together with the returned buyer id.
											myinfo.setClaim(claimName);
											db.saveOrUpdate(myinfo);
										} catch (DbException e) {
											e.printStackTrace();
										}
										finish();
									} else {
										toast("提交失败");
									}
								}
							});
						} else {
							Utils.toLogin(UserIsFactoryDetailsActivity.this);
						}
					}
				}
			});
			break;
		}// switch
	}

	/**
	 * Prepares the shared state every branch needs: the database from CjApplication.daoConfig, the
	 * picked-path map, the local Myinfo row for the userId in the sp preferences, and the progress
	 * dialog. A DbException or a missing row leaves myinfo null.
	 */
	private void init() {
		db = x.getDb(CjApplication.daoConfig);
		handler = new Handler();

		String userId = sp.getString("userId", null);
		photosPathMap = new HashMap<ImageView, String>();

		try {
			myinfo = db.selector(Myinfo.class).where("id", "=", userId).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		pd = new ProgressDialog(this);
		pd.setMessage("图片上传中，请耐心等待！等待时间视图片大小与网络状况而定...");
		pd.setCanceledOnTouchOutside(false); // 点击外部不可关闭
	}

	/**
	 * Handles only successful camera and gallery results. CameraUtils turns the returned Intent
	 * into a file path, which is bound to the slot chosen before the picker opened. Cancelled
	 * picks change nothing, and super is called afterwards in every case.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 246: 拍照返回，392: 相册返回
		if (requestCode == CameraUtils.REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
			String path = CameraUtils.dealCameraData(data);
			bindImageView(path);
		} else if (requestCode == CameraUtils.REQUEST_CODE_GALLERY && resultCode == RESULT_OK) {
			String path = CameraUtils.dealGalleryData(data);
			bindImageView(path);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ignores a null path. A slot with a remove label gets the common options and a visible label,
	 * while the portrait slot, which has no label, gets circular options. Either way the path
	 * replaces the slot's photosPathMap entry, and that entry is what submit uploads.
	 */
	private void bindImageView(String url) {
		if (url != null) {
			if (photosImageViewCancel != null) {
				photosImageViewCancel.setVisibility(View.VISIBLE);

				x.image().bind(photosImageView, url, CjApplication.imageOptionsCommon);
			} else {
				x.image().bind(photosImageView, url, CjApplication.imageOptionsCircle);
			}
			photosPathMap.put(photosImageView, url);
		}
	}

	/**
	 * Called by the contact submit only after the phone check passes. Copies the form into the
	 * supplier fields of myinfo and marks the phone validated. It then posts linkman, title,
	 * validate, mobile and the entered code as num, where num is empty when the number was
	 * unchanged and no code was requested. Success saves the returned supplier id locally and
	 * finishes; failure only shows a toast.
	 */
	private void uploadSupplierLink() {
		if (Utils.hasNetwork(getApplicationContext())) {
			TokenVo token = Utils.getTokenVo(getApplicationContext());
			if (token != null) {
				myinfo.setSupplier_linkman(linkman_name.getText().toString());
				myinfo.setSupplier_title(linkman_job.getText().toString());
				myinfo.setSupplier_phone(linkman_telphone.getText().toString());
				myinfo.setSupplier_phone_validate(true);

				Map<String, String> datamap = new HashMap<String, String>();
				datamap.put("linkman", myinfo.getSupplier_linkman());
				datamap.put("title", myinfo.getSupplier_title());
				datamap.put("validate", String.valueOf(myinfo.isSupplier_phone_validate()));
				datamap.put("mobile", myinfo.getSupplier_phone());
				datamap.put("num", linkman_checkcode.getText().toString());

				HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());
				GetWebUtils.saveUserIsFactory(datamap, headers, new isLoadDataListener() {
					@Override
					public void loadComplete(int errCode, Object respondCode) {
						if (errCode == 0) {
							toast("提交成功");
							try {
								myinfo.setSupplier_id(Long.parseLong((String) respondCode));
								db.saveOrUpdate(myinfo);
							} catch (DbException e) {
								e.printStackTrace();
							}

							finish();
						} else {
							toast("提交失败");
						}
					}
				});
			} else {
				Utils.toLogin(UserIsFactoryDetailsActivity.this);
			}
		}
	}

	/**
	 * Buyer counterpart of uploadSupplierLink, with the same fields, posted to the shop endpoint.
	 * Success saves the response as the buyer id and finishes.
	 */
	private void uploadBuyerLink() {
		if (Utils.hasNetwork(getApplicationContext())) {
			TokenVo token = Utils.getTokenVo(getApplicationContext());
			if (token != null) {
				myinfo.setBuyer_linkman(linkman_name.getText().toString());
				myinfo.setBuyer_title(linkman_job.getText().toString());
				myinfo.setBuyer_phone(linkman_telphone.getText().toString());
				myinfo.setBuyer_phone_validate(true);

				Map<String, String> datamap = new HashMap<String, String>();
				datamap.put("linkman", myinfo.getBuyer_linkman());
				datamap.put("title", myinfo.getBuyer_title());
				datamap.put("validate", String.valueOf(myinfo.isBuyer_phone_validate()));
				datamap.put("mobile", myinfo.getBuyer_phone());
				datamap.put("num", linkman_checkcode.getText().toString());
				HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());

				GetWebUtils.saveUserIsShop(datamap, headers, new isLoadDataListener() {
					@Override
					public void loadComplete(int errCode, Object respondCode) {
						if (errCode == 0) {
							toast("提交成功");
							try {
								myinfo.setBuyer_id(Long.parseLong((String) respondCode));
								db.saveOrUpdate(myinfo);
							} catch (DbException e) {
								e.printStackTrace();
							}

							finish();
						} else {
							toast("提交失败");
						}
					}
				});
			} else {
				Utils.toLogin(UserIsFactoryDetailsActivity.this);
			}
		}
	}

	/**
	 * Consumes every ACTION_DOWN while the progress dialog is showing or Utils.doubleClick returns
	 * true, so that press never reaches any view. All other actions pass through to the normal
	 * dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (Utils.doubleClick(UserIsFactoryDetailsActivity.this) || pd.isShowing()) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
