/*
 * Shows a supplier list from a database-backed adapter and narrows it with four drop-down filter
 * buttons (service, category, area, sort) plus a search query. Checking a button opens a popup
 * list of its values; tapping a row stores that index, relabels the button and calls
 * setSearchFilter, which hands all current choices and the query text to the adapter. The category
 * values depend on the chosen service, so picking a service rebuilds them and resets the category
 * choice. Intent extras can preset the query and service, and a FACTORYACTIVITY_FINISH broadcast
 * closes the screen while the receiver registered in init stays registered until onDestroy.
 */
package cn.nordalor.chengjiao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;

import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.FactorySort;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.adapter.SearchFactorySetAdapter;
import cn.nordalor.chengjiao.bean.Supplier;
import cn.nordalor.util.GetNativeUtils;
import cn.nordalor.util.Utils;

import org.xutils.x;

/**
 * Description: 供应商列表界面，支持按服务、品类、区域、排序筛选和关键字搜索
 */
public class FactoryActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String SERVICE_FILTER_LABEL = "服务";
	private static final String CATEGORY_FILTER_LABEL = "品类";
	private static final String AREA_FILTER_LABEL = "区域";
	private static final String SORT_FILTER_LABEL = "排序";
	/**
	 * appendAllItem2Filter puts this entry at index 0, so index 0 means no constraint in
	 * setSearchFilter and restores the default label in setFilterCheckboxText.
	 */
	private static final String ALL_FILTER = "全部";

	// 各个下拉按钮
	private CheckBox factoryServicePopCb;
	private CheckBox factoryCategoryPopCb;
	private CheckBox factoryAreaPopCb;
	private CheckBox factorySortPopCb;
	private CheckBox[] shiftcb;
	
	/**
	 * The button whose popup is open; onItemClick uses it to decide which selection a tapped row
	 * updates.
	 */
	private CheckBox filterCbClicked = null;
	private String[] serviceTypes = null;
	/**
	 * Starts empty rather than null because it is only rebuilt when a service is chosen, and the
	 * category button lists it before that.
	 */
	private String[] factoryCategories = new String[0];
	private String[] factoryAreas = null;
	private String[] sortTypes = null;

	private Button addBtn;
	
	// 所选的过滤条件（服务、品类、区域、排序）的位置索引
	private int selectedServiceTypePosition = -1;
	private int selectedFactoryCategoryPosition = -1;
	private int selectedFactoryAreaPosition = -1;
	private int selectedSortTypePosition = -1;

	private ListView factorySetLv;
	private Button btnReturn;
	private SearchView svSearchFactory;
	private PopupWindow popupWindow;

	private SearchFactorySetAdapter factorySetAdapter;
	/**
	 * Copied from the matching selection just before getPopView, which marks that row as checked
	 * in the new list.
	 */
	private int selectedItemPosition = -1;
	public static final String FACTORYACTIVITY_FINISH = "FactoryActivity.IntentFilter.Finish";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory);
		((CjApplication)x.app()).addActivity(this);
		init();
		// Keeps the keyboard hidden on entry even though the search view is on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void closeSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null){
			imm.hideSoftInputFromWindow(svSearchFactory.getWindowToken(), 0);
		}
		svSearchFactory.clearFocus();
	}

	private void init() {
		factoryServicePopCb = (CheckBox) findViewById(R.id.cb_factory_servicePop);
		factoryCategoryPopCb = (CheckBox) findViewById(R.id.cb_factory_categoryPop);
		factoryAreaPopCb = (CheckBox) findViewById(R.id.cb_factory_areaPop);
		factorySortPopCb = (CheckBox) findViewById(R.id.cb_factory_sortPop);
		shiftcb = new CheckBox[] { factoryServicePopCb, factoryCategoryPopCb, factoryAreaPopCb, factorySortPopCb };
		factorySetLv = (ListView) findViewById(R.id.lv_factorySet);
		addBtn = (Button) findViewById(R.id.btn_add);
		btnReturn = (Button) findViewById(R.id.btn_return);

		btnReturn.setOnClickListener(this);
		addBtn.setOnClickListener(this);

		svSearchFactory = (SearchView) findViewById(R.id.sv_searchFactory);
		svSearchFactory.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				setSearchFilter();
				closeSoftKeyboard();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Only a cleared query refilters at once, so the full list comes back; other
				// typing waits for submit.
				if (TextUtils.isEmpty(newText)) {
					setSearchFilter();
				}
				return true;
			}
		});
		
		factoryServicePopCb.setOnCheckedChangeListener(this);
		factoryCategoryPopCb.setOnCheckedChangeListener(this);
		factoryAreaPopCb.setOnCheckedChangeListener(this);
		factorySortPopCb.setOnCheckedChangeListener(this);
		
		double[] position;
		// Without a known position the adapter gets 0 for both coordinates; it receives the second
		// element before the first.
		if (GetNativeUtils.getMyPos() != null) {
			position = GetNativeUtils.getMyPos();
		} else {
			position = new double[] { 0, 0 };
		}
		factorySetAdapter = new SearchFactorySetAdapter(this, x.getDb(CjApplication.daoConfig), position[1], position[0]);
		factorySetLv.setAdapter(factorySetAdapter);
		factorySetLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/** 跳转至供应商详情界面
				*/
				Supplier factory = factorySetAdapter.getFactory(position);
				if (factory != null) {
					String factoryId = factory.getId();
					Intent intent = new Intent(FactoryActivity.this, FactoryDetailActivity.class);
					intent.putExtra("factoryId", factoryId);
					startActivity(intent);
				}
			}
		});
		
		// 加载筛选条件
		serviceTypes = appendAllItem2Filter(CjApplication.mOrderType);
		factoryAreas = appendAllItem2Filter(loadFactoryAreas());
		// No 全部 entry is added here, so each sort index matches FactorySort.values() directly.
		sortTypes = new String[FactorySort.values().length];
		for (int i = 0; i < FactorySort.values().length; i++) {
			sortTypes[i] = FactorySort.values()[i].getName();
		}
		String searchKeyword = getIntent().getStringExtra("cn.nordalor.chengjiao.FACTORY_SEARCH_KEY");
		if(!TextUtils.isEmpty(searchKeyword)){
			// Submitting via setQuery runs onQueryTextSubmit, which filters and hides the
			// keyboard.
			svSearchFactory.setQuery(searchKeyword, true);
		}

		String processType = getIntent().getStringExtra("cn.nordalor.chengjiao.PROCESS_TYPE_KEY");
		if (!TextUtils.isEmpty(processType)) {
			// Only an exact match selects a service and filters; an unknown value leaves all
			// filters unset.
			for (int i = 0; i < serviceTypes.length; i++) {
				if (serviceTypes[i].equals(processType)) {
					selectServiceType(i);
					setSearchFilter();
					break;
				}
			}
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(FACTORYACTIVITY_FINISH);
		registerReceiver(mFinishReceiver, filter);
	}
	
	private String[] loadFactoryAreas(){
		String[] factoryAreas = {"花都区", "越秀区", "从化区", "番禺区", "天河区", "南沙区", "黄浦区", "增城市", "白云区", "海珠区", "荔湾区", "萝岗区"};
		return factoryAreas;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		View popview = null;
		// Clearing every button re-enters this listener for each one that changes, and that
		// replaces filterCbClicked. The next lines then restore this button's own state, so only
		// one filter button stays checked, and make it the clicked one.
		turnFlase();
		buttonView.setChecked(isChecked);
		filterCbClicked = (CheckBox)buttonView;
		if (isChecked) {
			switch (buttonView.getId()) {
				case R.id.cb_factory_servicePop:
					selectedItemPosition = selectedServiceTypePosition;
					popview = getPopView(this, serviceTypes);
					break;
				case R.id.cb_factory_categoryPop:
					selectedItemPosition = selectedFactoryCategoryPosition;
					popview = getPopView(this, factoryCategories);
					break;
				case R.id.cb_factory_areaPop:
					selectedItemPosition	= selectedFactoryAreaPosition;
					popview = getPopView(this, factoryAreas);
					break;
				case R.id.cb_factory_sortPop:
					selectedItemPosition = selectedSortTypePosition;
					popview = getPopView(this, sortTypes);
					break;
				default:
					break;
			}
			// If a popup is still showing, showPopupWindow only closes it; another button that was
			// checked closes its own popup through its unchecked callback during turnFlase, so the
			// new list can open.
			showPopupWindow(buttonView, popview);
		} else {
			popupWindow.dismiss();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Unchecking re-enters onCheckedChanged, which also dismisses the popup before the
		// selection is stored.
		filterCbClicked.setChecked(false);
		popupWindow.dismiss();

		if (filterCbClicked==factoryServicePopCb) {
			// Services go through selectServiceType because the category list and its index must
			// be rebuilt with them.
			selectServiceType(position);
		} else if (filterCbClicked==factoryCategoryPopCb) {
			selectedFactoryCategoryPosition = position;
			setFilterCheckboxText(factoryCategoryPopCb,factoryCategories, position, CATEGORY_FILTER_LABEL);
		} else if (filterCbClicked==factoryAreaPopCb) {
			selectedFactoryAreaPosition = position;
			setFilterCheckboxText(factoryAreaPopCb, factoryAreas, position, AREA_FILTER_LABEL);
		} else if (filterCbClicked==factorySortPopCb) {
			selectedSortTypePosition = position;
			setFilterCheckboxText(factorySortPopCb,sortTypes, position, SORT_FILTER_LABEL);
		}

		setSearchFilter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_return:
				FactoryActivity.this.finish();
				break;
			case R.id.btn_add:
				Utils.showPopupMenu(this, addBtn, Utils.getTokenVo(x.app()));
				break;
			default:
				break;
		}
	}
	
	/**
	 * 设置搜索过滤条件
	 */
	private void setSearchFilter(){
		// Only positions above 0 pass a value. Example: area position 3 sends factoryAreas[3],
		// "从化区", since index 0 is 全部; a sort position of 0 or -1 sends FactorySort.DEFAULT.
		factorySetAdapter.setFilter(
				 selectedServiceTypePosition > 0 ? serviceTypes[selectedServiceTypePosition] : null
				,selectedFactoryCategoryPosition > 0 ? factoryCategories[selectedFactoryCategoryPosition] : null
				, selectedFactoryAreaPosition > 0 ? factoryAreas[selectedFactoryAreaPosition] : null
				, selectedSortTypePosition > 0 ? FactorySort.values()[selectedSortTypePosition] : FactorySort.DEFAULT
				, svSearchFactory.getQuery().toString());
	}

	/**
	 * 将所有下拉CheckBox按钮置为false
	 */
	private void turnFlase() {
		for (int i = 0; i < shiftcb.length; i++) {
			shiftcb[i].setChecked(false);
		}
	}

	/**
	 * PopupWindow显示并且监听
	 * 
	 * @param view
	 * @param contentView
	 */
	private void showPopupWindow(final View view, View contentView) {
		// A second call while open only closes the popup, so the method acts as a toggle.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		} else {
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			// The constructor made the popup focusable; this turns focus off again before it is
			// shown.
			popupWindow.setFocusable(false);
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves every touch to the popup's normal handling.
					return false;
				}
			});
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			popupWindow.showAsDropDown(view);
		}
	}
	
	private View getPopView(Context context, String[] array){
		// A fresh view is built for each opening; its rows report taps to this activity's
		// onItemClick.
		View contentView = LayoutInflater.from(context).inflate(R.layout.include_listview_1diver, null);
		ListView listView=(ListView)contentView.findViewById(R.id.listviewcommon_1dp);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(context,android.R.layout.simple_list_item_single_choice,array));
        listView.setItemChecked(selectedItemPosition, true);
        return contentView;
	}

	private String[] appendAllItem2Filter(String[] filter) {
		String[] appfilter;
		if (filter != null && filter.length > 0) {
			appfilter = new String[filter.length + 1];
			appfilter[0] = ALL_FILTER;
			System.arraycopy(filter, 0, appfilter, 1, filter.length);
		}else{
			appfilter = filter;
		}
		return appfilter;
	}
	
	private String[] getFactoryCategories(){
		String[] factoryCategories = null;
		// Categories are looked up by the chosen service's name; an out-of-range index or a
		// missing map entry gives an empty array.
		if(selectedServiceTypePosition>-1&&selectedServiceTypePosition<serviceTypes.length){
			factoryCategories = appendAllItem2Filter(CjApplication.mOrderVarietyMap.get(serviceTypes[selectedServiceTypePosition]));
		}
		if(factoryCategories==null){
			factoryCategories = new String[0];
		}
		return factoryCategories;
	}

	private void selectServiceType(int position){
		selectedServiceTypePosition = position;
		factoryCategories = getFactoryCategories();
		// The old category index referred to the previous list, so it is cleared and the label
		// reset.
		selectedFactoryCategoryPosition = -1;
		
		setFilterCheckboxText(factoryServicePopCb, serviceTypes, position, SERVICE_FILTER_LABEL);
		setFilterCheckboxText(factoryCategoryPopCb, factoryCategories, selectedFactoryCategoryPosition, CATEGORY_FILTER_LABEL);
		// An empty category list disables the category button, so no popup with nothing in it can
		// open.
		if(factoryCategories.length==0){
			factoryCategoryPopCb.setEnabled(false);
		}else{
			factoryCategoryPopCb.setEnabled(true);
		}
		
	}
	
	private void setFilterCheckboxText(CheckBox cb, String[] values, int position, String defaultValue){
		// Example: position -1, or an entry equal to 全部, shows the label such as 品类; any other
		// entry shows the entry itself.
		if(position==-1 || ALL_FILTER.equals(values[position])){
			cb.setText(defaultValue);
		}else{
			cb.setText(values[position]);
		}
	}

	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Lets other screens close this one by sending the FACTORYACTIVITY_FINISH action.
			FactoryActivity.this.finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CjApplication)x.app()).removeActivity(this);
		// Matches the registration in init; the receiver is removed only when the activity is
		// destroyed.
		unregisterReceiver(mFinishReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks this screen as current in the application each time it returns to the foreground.
		CjApplication.setCurrentActivity(FactoryActivity.this);
	}
}
