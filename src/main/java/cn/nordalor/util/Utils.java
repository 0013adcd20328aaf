/*
 * Static helpers shared across the app: toasts, login and logout, network checks, picker dialogs,
 * and loading base data from the local xUtils database into static fields on CjApplication. The
 * database manager db and a priority executor are package-wide state. MineDataTask and the
 * listeners in this package write through db, and initMineData and executeUpdateZip run their work
 * on the executor. The area picker keeps its current province, city and area in static fields that
 * its wheel listeners update and its submit button reads, so two open area pickers would share one
 * selection.
 */
package cn.nordalor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.activity.LoginActivity;
import cn.nordalor.chengjiao.activity.UserIsFactoryActivity;
import cn.nordalor.chengjiao.activity.UserIsShopActivity;
import cn.nordalor.chengjiao.bean.Myinfo;
import cn.nordalor.chengjiao.bean.Region;
import cn.nordalor.chengjiao.bean.Tag;
import cn.nordalor.chengjiao.view.ActionSheetDialog;
import cn.nordalor.chengjiao.vo.HeadersVo;
import cn.nordalor.chengjiao.vo.HomeJsonVo;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.configs.Configs;

import com.alibaba.fastjson.JSONReader;
import com.gghl.view.wheelcity.OnWheelChangedListener;
import com.gghl.view.wheelcity.WheelView;
import com.gghl.view.wheelcity.adapters.ArrayWheelAdapter;
import com.gghl.view.wheelview.ScreenInfo;
import com.gghl.view.wheelview.WheelMain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.DbException;
import org.xutils.x;

public class Utils {

	/**
	 * Region id last resolved by the area picker's submit button; 0 when the lookup finds no row.
	 */
	private static int regionId = 0 ;
	/**
	 * One Toast reused by ShowToast, so a new message replaces the shown text instead of stacking
	 * toasts; it keeps the Context it was first made with.
	 */
	private static Toast mToast;
	private static String mCurrentProviceName;
	private static String mCurrentCityName;
	private static String mCurrentAreaName = "";
	/**
	 * Package-visible so the listeners in this package share one DbManager; it is obtained when
	 * Utils is first loaded, reading CjApplication.daoConfig at that moment.
	 */
	static DbManager db = x.getDb(CjApplication.daoConfig);
	private static final int MAX_DOWNLOAD_THREAD = 2;
	/**
	 * Runs the jobs of initMineData and executeUpdateZip off the calling thread, on a pool sized
	 * by MAX_DOWNLOAD_THREAD.
	 */
	private static final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SharedPreferences sp = CjApplication.sp;
	/**
	 * Press times of the last two doubleClick calls, oldest first.
	 */
	static long[] mHits = new long[2];

	public Utils() {
		super();
	}

	/**
	 * Receives the picked value: whatever WheelMain.getTime returns in getTimerPick, or the
	 * four-string array from getAreaPick.
	 */
	public interface checkPositiveListener{
		void loadComplete(Object object);
	};

	public interface checkNegativeListener {
		void loadComplete();
	}

	/**
	 * Null or empty text shows nothing and leaves the current toast as it is.
	 */
	public static void ShowToast(Context con, String text) {
		if (!TextUtils.isEmpty(text)) {
			if (mToast == null) {
				mToast = Toast.makeText(con, text, Toast.LENGTH_LONG);
			} else {
				mToast.setText(text);
			}
			mToast.show();
		}
	}

	/**
	 * 启动登录activity
	 * @param con
	 */
	public static void toLogin(Context con) {
		Intent intent = new Intent(con, LoginActivity.class);
		con.startActivity(intent);
	}

	/**
	 * 退出登陆
	 */
	public static void toLogout() {
		//退出登陆
		HeadersVo header = new HeadersVo(sp.getString("token", null), sp.getString("userId", null));
		// The logout request is built from the stored token before clearToken removes it, so this
		// order must stay.
		GetWebUtils.logOut(header);
		try {
			TokenVo.clearToken(sp);
			db.delete(Myinfo.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 首页menu菜单监听
	 * @param con
	 * @param view
	 * @param token
	 */
	public static void showPopupMenu(final Context con, View view, final TokenVo token) {
		PopupMenu popupMenu = new PopupMenu(con, view);
		popupMenu.getMenuInflater().inflate(R.menu.main, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Both items open their screen only when a token was passed in, otherwise the
				// login screen; returning false leaves the click unconsumed.
				switch (item.getItemId()) {
				case R.id.main_action_aboutFactory:
					if (token != null) {
						Intent intent1 = new Intent(con, UserIsFactoryActivity.class);
						con.startActivity(intent1);
					}else {
						toLogin(con);
					}
					break;
				case R.id.main_action_aboutExpert:
					if (token != null) {
						Intent intent2 = new Intent(con, UserIsShopActivity.class);
						con.startActivity(intent2);
					}else {
						toLogin(con);
					}
					break;
				}

				return false;
			}
		});
		popupMenu.show();
	}

	/**
	 * 获取token数据
	 * @return
	 */
	public static TokenVo getTokenVo(Context context) {
		// Reads from the "CjInfo" preferences file; checkLoginAndStartLoginActivity treats a null
		// result as logged out.
		SharedPreferences sp = context.getSharedPreferences("CjInfo", Context.MODE_PRIVATE);
		return TokenVo.getFrom(sp);
	}

	/**
	 * 网络判断
	 * @param context
	 * @return
	 */
	public static boolean hasNetwork(Context context) {

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A single network in the CONNECTED state is enough to return true.
		if (connManager != null) {
			NetworkInfo[] info = connManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

				}
			}
		}
		// Showing a toast needs a Looper on the calling thread, so on a plain worker thread the
		// check fails without a message.
		if (Looper.myLooper() != null) {
			ShowToast(context,"无网路链接,请检查网络");
		}
		return false;
	}

	/**
	 * 相机或相册选择器
	 * @param con
	 */
	public static void getCameraPick(final Activity con) {
		String[] pick = {"打开相机","打开相册"};
		ActionSheetDialog typedialog = new ActionSheetDialog(con).builder().setCancelable(false)
				.setCanceledOnTouchOutside(false);
		for (int i = 0; i < pick.length; i++) {
			typedialog.addSheetItem(pick[i], ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {

				@Override
				public void onClick(int which) {
					// The label that arrives as which == 1 depends on ActionSheetDialog's item
					// numbering; it opens the camera, any other value the gallery.
					if (which == 1) {
						CameraUtils.getCamera(con);
					}else {
						CameraUtils.getGallery(con);
					}
				}
			});
		}
		typedialog.show();
	}

	/**
	 * 时间选择器
	 * @param context
	 * @param checkNegative
	 * @param checkPositive
	 * @return
	 */
	public static ActionSheetDialog getTimerPick(final Activity context,
			final checkNegativeListener checkNegative, final checkPositiveListener checkPositive) {
		View timepickerview1 = LayoutInflater.from(context).inflate(R.layout.timepicker,null);
		Button cancel = (Button) timepickerview1.findViewById(R.id.bt_timerpicker_cancel);
		Button submit = (Button) timepickerview1.findViewById(R.id.bt_timerpicker_submit);
		ScreenInfo screenInfo = new ScreenInfo(context);
		final WheelMain wheelMain = new WheelMain(timepickerview1);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// The year wheel spans this year to ten years ahead and the picker opens on today; these
		// setters are static, so they apply to every WheelMain.
		WheelMain.setSTART_YEAR(year);
		WheelMain.setEND_YEAR(year+10);
		wheelMain.initDateTimePicker(year,month,day);
		final ActionSheetDialog commentDialog = new ActionSheetDialog(context).builder(timepickerview1);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkNegative != null) {
					checkNegative.loadComplete();
				}
				commentDialog.dismiss();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkPositive != null) {
					// Each button notifies its listener, if any, before dismissing the dialog.
					checkPositive.loadComplete(wheelMain.getTime());
				}
				commentDialog.dismiss();
			}
		});
		return commentDialog;
	}

	/**
	 * 地区选择器
	 * @param context
	 * @param defaultZone
	 * @param isOrder
	 * @param checkNegative
	 * @param checkPositive
	 * @return
	 */
	public static ActionSheetDialog getAreaPick(final Context context, String[] defaultZone , boolean isOrder,
			final checkNegativeListener checkNegative, final checkPositiveListener checkPositive) {
		// 所有省
		final String mProvinceDatas[];
		// key - 省 value - 市s
		final Map<String, String[]> mCitisDatasMap;
		// key - 市s values - 区s
		final Map<String, String[]> mAreaDatasMap;
		// isOrder selects the order-specific region tables instead of the ones built by
		// initAddressData.
		if (isOrder) {
			mProvinceDatas = CjApplication.mOrderProvinceDatas;
			mCitisDatasMap = CjApplication.mOrderCitisDatasMap;
			mAreaDatasMap = CjApplication.mOrderAreaDatasMap;
		}else {
			mProvinceDatas = CjApplication.mProvinceDatas;
			mCitisDatasMap = CjApplication.mCitisDatasMap;
			mAreaDatasMap = CjApplication.mAreaDatasMap;
		}
		View contentView = LayoutInflater.from(context).inflate(R.layout.wheelcity_cities_layout,null);
		final WheelView country = (WheelView) contentView.findViewById(R.id.wheelcity_country);
		final WheelView city = (WheelView) contentView.findViewById(R.id.wheelcity_city);
		final WheelView ccity = (WheelView) contentView.findViewById(R.id.wheelcity_ccity); // 县级
		final Button cancel = (Button) contentView.findViewById(R.id.bt_wheelcity_cancel);
		final Button submit = (Button) contentView.findViewById(R.id.bt_wheelcity_submit);
		country.setVisibleItems(3);
		city.setVisibleItems(3);
		ccity.setVisibleItems(3);
		// binarySearch needs sorted input, and sorting in place reorders the shared CjApplication
		// array; a default name missing from the list gives a negative index.
		Arrays.sort(mProvinceDatas);
		// A defaultZone, when given, must hold province, city and area at indices 0 to 2.
		mCurrentProviceName= (defaultZone == null ? mProvinceDatas[0] : defaultZone[0]);
		int countrypos = Arrays.binarySearch(mProvinceDatas,mCurrentProviceName);
		country.setViewAdapter(new ArrayWheelAdapter<>(context, mProvinceDatas));
		country.setCurrentItem(countrypos);

		String[] cityPos = mCitisDatasMap.get(mCurrentProviceName);
		// The city listener indexes the map's array directly, which matches the wheel because this
		// sort and the country listener both use that same array object.
		Arrays.sort(cityPos);
		// Without a default this is the first name of the array just sorted, so the wheel's
		// position 0 and the name agree.
		mCurrentCityName = (defaultZone == null ? mCitisDatasMap.get(mCurrentProviceName)[0] : defaultZone[1]);
		int citypos = Arrays.binarySearch(cityPos,mCurrentCityName);
		city.setViewAdapter(new ArrayWheelAdapter<>(context, cityPos));
		city.setCurrentItem(citypos);

		String[] ccityPos = mAreaDatasMap.get(mCurrentCityName);
		// A city with no areas shows one blank entry, as in the listeners below.
		if (ccityPos.length == 0) {
			ccityPos = new String[] { "" };
		}
		Arrays.sort(ccityPos);
		mCurrentAreaName = (defaultZone == null ? ccityPos[0] : defaultZone[2]);
		int ccitypos = Arrays.binarySearch(ccityPos,mCurrentAreaName);
		ccity.setViewAdapter(new ArrayWheelAdapter<>(context, ccityPos));
		ccity.setCurrentItem(ccitypos);

		country.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int pCurrent = country.getCurrentItem();
				// Picking a province resets the city and area wheels to their first entries and
				// refreshes all three names; a province with no cities shows one blank city.
				mCurrentProviceName = mProvinceDatas[pCurrent];
				String[] citys = mCitisDatasMap.get(mCurrentProviceName);
				if (citys == null || citys.length == 0) {
					citys = new String[] { "" };
				}
				city.setViewAdapter(new ArrayWheelAdapter<>(context, citys));
				city.setCurrentItem(0);
				int pCurrentcity = city.getCurrentItem();
				mCurrentCityName = citys[pCurrentcity];
				String[] ccitys = mAreaDatasMap.get(mCurrentCityName);
				// A city with no areas, or the blank city, shows one blank entry, which leaves
				// mCurrentAreaName as "".
				if (ccitys == null || ccitys.length == 0) {
					ccitys = new String[] { "" };
				}
				ccity.setViewAdapter(new ArrayWheelAdapter<>(context, ccitys));
				ccity.setCurrentItem(0);
				mCurrentAreaName = ccitys[ccity.getCurrentItem()];
			}
		});

		city.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int pCurrent = city.getCurrentItem();
				// The wheel index points into the same array the wheel was given for the current
				// province, so the name follows the highlighted city.
				mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
				String[] ccitys = mAreaDatasMap.get(mCurrentCityName);
				if (ccitys.length == 0) {
					ccitys = new String[] { "" };
				}
				ccity.setViewAdapter(new ArrayWheelAdapter<>(context, ccitys));
				ccity.setCurrentItem(0);
				mCurrentAreaName = ccitys[ccity.getCurrentItem()];
			}
		});

		ccity.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue indexes the area array of the current city, the one the area wheel was
				// given.
				mCurrentAreaName = mAreaDatasMap.get(mCurrentCityName)[newValue];
			}
		});

		final ActionSheetDialog commentDialog = new ActionSheetDialog(context).builder(contentView);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkNegative != null) {
					checkNegative.loadComplete();
				}
				commentDialog.dismiss();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an area chosen, the id is looked up by area name under its city; with a
				// blank area, the city is looked up under its province, since regionFromStringtoId
				// uses only the last two names. Province P, city C, area "" queries name C with
				// parent P.
				if (mCurrentAreaName.length() != 0) {
					regionId = regionFromStringtoId(new String[] { mCurrentProviceName,
							mCurrentCityName, mCurrentAreaName });
				} else {
					regionId = regionFromStringtoId(new String[] { "",
							mCurrentProviceName, mCurrentCityName });
				}
				if (checkPositive != null) {
					// The caller receives province, city, area and the id as text, such as {P, C,
					// "", "0"} when no row matched.
					checkPositive.loadComplete(new String[] {mCurrentProviceName, mCurrentCityName,
							mCurrentAreaName,String.valueOf(regionId)});
				}
				commentDialog.dismiss();
			}
		});
		return commentDialog;
	}

	/**
	 * 初始化数据
	 */
	public static void initBaseData() {
		// Fills the region tables, then the process-type tables, then the banner and bank data
		// from the home JSON file.
		Utils.initAddressData();
		Utils.initTypeAndVarietyData();
		executeHomeJson();
	}
	
	/**
	 * Builds the three-level region tables from wks_region. Children of id 1 are provinces, their
	 * children are cities, and theirs are areas, with one query per province and per city.
	 * CjApplication's fields are replaced only after all queries finish without a DbException.
	 */
	public static void initAddressData() {
		// key - 省 value - 市s
		Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
		// key - 市s values - 区s
		Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
		List<String> countylist = new ArrayList<String>();
		List<String> citylist = new ArrayList<String>();
		List<String> ccitylist = new ArrayList<String>();
		try {
			List<Region> countrieslist = db.selector(Region.class)
					.where("parent_id", "=", "1").findAll();
			for (Region countyregion : countrieslist) {
				countylist.add(countyregion.getName());
				List<Region> citieslist = db.selector(Region.class)
						.where("parent_id", "=", countyregion.getId()).findAll();
				for (Region cityregion : citieslist) {
					citylist.add(cityregion.getName());
					List<Region> ccitieslist = db.selector(Region.class)
							.where("parent_id", "=", cityregion.getId())
							.findAll();
					for (Region ccityregion : ccitieslist) {
						ccitylist.add(ccityregion.getName());
					}
					// Maps are keyed by name, so two cities sharing a name keep only the areas of
					// the last one read.
					mAreaDatasMap.put(cityregion.getName(),
							ccitylist.toArray(new String[ccitieslist.size()]));
					// The scratch lists are cleared after each copy so the next city or province
					// starts empty.
					ccitylist.clear();
				}
				mCitisDatasMap.put(countyregion.getName(),
						citylist.toArray(new String[citieslist.size()]));
				citylist.clear();
			}
			String[] mProvinceDatas = countylist.toArray(new String[countrieslist.size()]);
			CjApplication.mProvinceDatas = mProvinceDatas;
			CjApplication.mCitisDatasMap = mCitisDatasMap;
			CjApplication.mAreaDatasMap = mAreaDatasMap;
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds, from wks_tag rows with tagclass CategoryTag, the distinct process types and, for
	 * each, the list of its categories, stored in CjApplication.mOrderType and mOrderVarietyMap.
	 */
	public static void initTypeAndVarietyData() {
		// key - 加工类型 value - tag下列表s
		Map<String, String[]> mOrderVariety = new HashMap<String, String[]>();
		List<String> ordertypelist = new ArrayList<String>();
		List<String> orderVarietylist = new ArrayList<String>();
		try {
			Cursor cursor = db.execQuery("select distinct process_type from wks_tag where tagclass ='CategoryTag'");
			while (cursor.moveToNext()) {
				ordertypelist.add(cursor.getString(cursor.getColumnIndex("process_type")));
			}
			cursor.close();
			for (String type : ordertypelist) {
				List<Tag> taglist = db.selector(Tag.class)
						.where("process_type", "=", type).and("tagclass","=","CategoryTag").findAll();
				for (Tag variety : taglist) {
					orderVarietylist.add(variety.getCategory());
				}
				mOrderVariety.put(type, 
						orderVarietylist.toArray(new String[orderVarietylist.size()]));
				orderVarietylist.clear();
			}
			String[] mOrderType = ordertypelist.toArray(new String[ordertypelist.size()]);
			CjApplication.mOrderType = mOrderType;
			CjApplication.mOrderVarietyMap = mOrderVariety;
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载个人相关数据
	 */
	public static void initMineData(Context con, TokenVo token, final Handler.Callback callback) {
		// Returns at once; the profile and favorites requests are started from an executor thread.
		executor.execute(new MineDataTask(token, con, callback));
	}

	/**
	 * Runs the SQL script at Configs.UPDATE_NAME_FULL on the executor, one statement at a time,
	 * then invokes the callback.
	 */
	public static void executeUpdateZip(final Handler.Callback callback) {
		Runnable task = new Runnable() {
			
			@Override
			public void run() {
				BufferedReader buf = null;
				try {    
				    String tempString = "";
				    String sql = "";
				    buf = new BufferedReader(new FileReader(new File(Configs.UPDATE_NAME_FULL)));    
				    
				    // Lines are appended until one ends in ";", then the gathered text runs as one
				    // statement. A failing statement is logged and the next one still runs, and
				    // text after the last ";" is never run.
				    while((tempString = buf.readLine()) != null) {  
				    	sql += tempString;
				        if(tempString.trim().endsWith(";")) {    		
				        	try {
	        		        	db.execNonQuery(sql);
	        		        } catch(DbException e) {
	        		        	Log.e("db-error1", e.toString());
	        		        }
				        	sql = "";
				        } 
				        
				    }  
				     
				} catch (IOException e) {    
				    Log.e("db-error1", e.toString());
				}finally {    
				    try {
				        if(buf  != null){
				        	buf.close();
				        }
				    } catch (IOException e2) {  
				        Log.e("db-error2", e2.toString());
				    } 
				    // Placed in finally so the callback fires even when the file is missing or
				    // unreadable.
				    if (callback != null) {
				    	callback.handleMessage(new Message());
					}
				}
			}
		};
		executor.execute(task);
	}

	/**
	 * Reads the home JSON file and fills the bank types and the three banner sets; a missing file
	 * leaves them unchanged.
	 */
	public static void executeHomeJson() {
		try {
			JSONReader reader = new JSONReader(new FileReader(new File(Configs.UPDATEJSON_NAME_FULL)));
			HomeJsonVo homevo = reader.readObject(HomeJsonVo.class);
			reader.close();
			Configs.bankType = homevo.getBanks().toArray(new String[homevo.getBanks().size()]);
			CjApplication.mainTopBannerSet = homevo.getHome_top();
			CjApplication.mainMidBannerSet = homevo.getHome_middle();
			CjApplication.mpuBannerSet = homevo.getMpu_top();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns "province-city-area" for an area id, or "city-area" when withoutProvince is set or
	 * pname is null. The p.id!=1 join condition leaves pname null when the city's parent is row 1,
	 * so a two-level region also gives "city-area". Returns null when no row has that id or the
	 * query fails.
	 */
	public static String regionFromIdtoString(int regionId, boolean withoutProvince) {
		String regionString = null;
		Cursor cursor;
		try {
			cursor = db
					.execQuery("SELECT p.name as pname, c.name as cname, z.name as zname "
							+ "FROM wks_region as z left join wks_region as c on z.parent_id = c.id "
							+ "left join wks_region as p on c.parent_id = p.id and p.id!=1 where z.id = "
							+ regionId);
			if (cursor.moveToNext()) {
				if (cursor.getString(cursor.getColumnIndex("pname")) != null) {
					if (withoutProvince) {
						regionString = cursor.getString(cursor.getColumnIndex("cname"))
								+ "-" + cursor.getString(cursor.getColumnIndex("zname"));
					} else {
						regionString = cursor.getString(cursor.getColumnIndex("pname"))
								+ "-" + cursor.getString(cursor.getColumnIndex("cname"))
								+ "-" + cursor.getString(cursor.getColumnIndex("zname"));
					}
				} else {
					regionString = cursor.getString(cursor.getColumnIndex("cname"))
							+ "-" + cursor.getString(cursor.getColumnIndex("zname"));
				}
			}
			cursor.close();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return regionString;
	}
	
	/**
	 * Finds an id by a name and its parent's name, using only regionName[1] and regionName[2];
	 * index 0 is ignored. Returns the first match, or 0 when none matches or the query fails.
	 */
	public static int regionFromStringtoId(String[] regionName) {
		int regionId = 0;
		Cursor cursor;
		try {
			// Names are escaped because they are spliced into the SQL text rather than bound as
			// parameters.
			cursor = db.execQuery("select a.id from wks_region AS a "
					+ "left join wks_region as b on a.parent_id = b.id "
					+ "where a.name = '" + escapeSql(regionName[2]) + "' "
					+ "and b.name = '" + escapeSql(regionName[1]) + "'");
			if (cursor.moveToNext()) {
				regionId = cursor.getInt(cursor.getColumnIndex("id"));
			}
			cursor.close();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return regionId;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote, the SQL way to write a quote inside a literal; null stays
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 判断是否跳转login页面
	 * @param context
	 */
	public static void checkLoginAndStartLoginActivity(Context context) {
		TokenVo token = getTokenVo(context);
		if (token == null) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 登陆
	 * @param context
	 * @param data
	 * @param callback
	 */
	public static void login(final Context context, String data, final Handler.Callback callback) {
		TokenVo token = new TokenVo();
		// A missing or mistyped key throws before saveTo, so the token is not saved and the
		// setters after that key are skipped.
		try {
			JSONObject jsonString = new JSONObject(data);
			token.setToken(jsonString.getString("token"));
			token.setExpiresIn(jsonString.getInt("expiresIn"));
			token.setRefreshToken(jsonString.getString("refreshToken"));
			token.setRefreshTokenExpiresIn(jsonString.getInt("refreshTokenExpiresIn"));
			token.setUserId(jsonString.getString("userId"));
			token.saveTo(sp.edit());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());
		String channelId = sp.getString("channelId", null);
		if (channelId != null) {
			Map<String, String> datamap = new HashMap<>();
			datamap.put("channelId", channelId);
			datamap.put("terminalType", "ANDROID");
			if (hasNetwork(x.app())) {
				GetWebUtils.uploadingChannelId(datamap, headers, new GetWebUtils.isLoadDataListener() {
					@Override
					public void loadComplete(int errCode, Object respondCode) {
						// Only a failed channel-id upload warns the user; without a network the
						// upload is skipped.
						if (errCode != 0) {
							ShowToast(context, "您当前的手机设置无法接收推送消息！");
						}
					}
				});
			}
		}else {
			ShowToast(context, "您当前的手机设置无法接收推送消息！");
		}

		// The wrapper hands the caller a fresh Message and returns false whatever the caller's
		// handler returns.
		initMineData(x.app(), token, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				if (callback != null) {
					callback.handleMessage(new Message());
				}
				return false;
			}
		});
	}

	/**
	 * 设置快速点击
	 * @param context
	 * @return 判断是否快速点击
	 */
	public static boolean doubleClick(Context context) {
		// 每次都将数组向左移动一个单位,点击后可向左扩展了一位,
		System.arraycopy(mHits, 1, mHits, 0, mHits.length -1);
		// 在新开辟的空间中记录当前按下的时间 存到最右边
		mHits[mHits.length - 1] = SystemClock.uptimeMillis();
		// 当前时间小于最后的时间加300毫秒则认为是双击
		if (mHits[0] < (SystemClock.uptimeMillis() - 300)) {
			// Reached when the older press is more than 300 ms before now; presses at 1000 and
			// 1200 ms leave mHits[0] at 1000, which is not below 900, so the second press counts
			// as too fast.
			return false;
		}else {
			ShowToast(context,"您操作的太快,小橙反应不过来");
			return true;
		}
	}

}
