/*
 * Fills a factory's introduction page from the Supplier held in the arguments bundle. It shows
 * headcount, business age, certification status and region, and builds one table row per process
 * type. Each row's categories come from a query on the local xUtils database. The summary images
 * are loaded asynchronously, and each one is appended at full screen width once it arrives. All
 * work happens in initData, after the views are bound; later lifecycle overrides only call their
 * super methods.
 */
package cn.nordalor.chengjiao.fragment;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.nordalor.base.BaseFragment;
import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.bean.Supplier;
import cn.nordalor.util.Utils;

import java.lang.reflect.Field;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class FactoryDetailsIntroFragment extends BaseFragment {
	private DbManager db;
	private TextView factorydetailsState;
	private TextView factorydetailsEmployees;
	private LinearLayout factorydetailsEmployeesLayout;
	private TextView factorydetailsAge;
	private LinearLayout factorydetailsAgeLayout;
	private TextView factorydetailsZone;
	private TableLayout factorydetailsType;
	private TextView factorydetailsIntroContent;
	private LinearLayout factorydetailsIntroImg;
	private Supplier factoryData;
	private ImageView summary;

	/**
	 * For the system, which restores the page from its arguments.
	 */
	public FactoryDetailsIntroFragment() {
	}

	/**
	 * Stores the supplier in the arguments bundle, which initData reads instead of the field.
	 */
	public FactoryDetailsIntroFragment(Supplier factoryData) {
		this.factoryData = factoryData;
		Bundle args = new Bundle();
		args.putSerializable("factoryData", factoryData);
		setArguments(args);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.include_factorydetails_intro,
				null);
	}


	@Override
	public void initData(View view) {
		factoryData = (Supplier) getArguments().getSerializable("factoryData");
		
		// Opens the local xUtils database configured by CjApplication.daoConfig, which is queried
		// below for each process type's categories.
		db = x.getDb(CjApplication.daoConfig);
		factorydetailsState = (TextView) view
				.findViewById(R.id.tv_factorydetails_state);
		factorydetailsEmployees = (TextView) view
				.findViewById(R.id.tv_factorydetails_factoryEmployees);
		factorydetailsEmployeesLayout = (LinearLayout) view
				.findViewById(R.id.layout_factorydetails_factoryEmployees);
		
		factorydetailsAge = (TextView) view
				.findViewById(R.id.tv_factorydetails_factoryAge);
		factorydetailsAgeLayout = (LinearLayout) view
				.findViewById(R.id.layout_factorydetails_factoryAge);
		factorydetailsZone = (TextView) view
				.findViewById(R.id.tv_factorydetails_zone);
		factorydetailsType = (TableLayout) view
				.findViewById(R.id.tl_factorydetails_type);
		factorydetailsIntroContent = (TextView) view
				.findViewById(R.id.tv_factorydetails_introContent);
		factorydetailsIntroImg = (LinearLayout) view
				.findViewById(R.id.ll_factorydetails_introImg);
		
		if (factoryData != null) {
			// A null or empty headcount or business age hides its whole row instead of showing a
			// blank value.
			if(TextUtils.isEmpty(factoryData.getEmployees())){
				factorydetailsEmployeesLayout.setVisibility(View.GONE);
			}else{
				factorydetailsEmployees.setText(factoryData.getEmployees());
			}
			if(TextUtils.isEmpty(factoryData.getBusiness_age())){
				factorydetailsAgeLayout.setVisibility(View.GONE);
			}else{
				factorydetailsAge.setText(factoryData.getBusiness_age());
			}
			// getStatus must not be null; "Certified" selects the first label and every other
			// status the second.
			if (factoryData.getStatus().equals("Certified")) {
				factorydetailsState.setText("已验厂");
			} else {
				factorydetailsState.setText("未验厂");
			}
			// The region id string is parsed as an int for Utils.regionFromIdtoString, so it must
			// be numeric; a null id shows the placeholder instead.
			if (factoryData.getRegion_id() != null) {
				factorydetailsZone.setText(Utils.regionFromIdtoString(
						Integer.parseInt(factoryData.getRegion_id()), true));
			} else {
				factorydetailsZone.setText("<未确定>");
			}
			if(factoryData.getProcess_type() !=null ){
				// Each comma-separated process type becomes one table row: "A,B" adds two rows,
				// each with the type in the left cell and its categories in the right.
				String[] types = factoryData.getProcess_type().split(",");
				for(int i=0; i<types.length; i++){
					TableRow tablerow = new TableRow(context);
					TextView tv1 = new TextView(context);
					tv1.setPadding(15, 0, 0, 0);
					tv1.setText(types[i]);
					tv1.setBackgroundColor(getResources().getColor(R.color.white));
					TableRow.LayoutParams tv1params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.MATCH_PARENT);
					tablerow.addView(tv1, tv1params);
					TextView tv2 = new TextView(context);
					tv2.setPadding(15, 0, 0, 0);
					// quotes in the process type are doubled so the SQL literal stays intact
					String q1 = "select t.category, process_type from wks_capacity as c join wks_tag as t on c.tag_id = t.id where supplier_id ="+factoryData.getId()+" and process_type ='"+types[i].replace("'", "''")+"'";
					Cursor cursor;
					String categorySet = new String();
					try {
						// The query joins this supplier's capacity records with their tags and
						// keeps only the rows for the current process type, one category per row.
						cursor = db.execQuery(q1);
						while(cursor.moveToNext()){
							// Each category is followed by a full-width comma, so categories X and
							// Y give "X，Y，".
							categorySet=categorySet+cursor.getString(cursor.getColumnIndex("category"))+ "，";
						}
						cursor.close();
					} catch (DbException e) {
						e.printStackTrace();
					}
					// With no categories the cell shows the fallback text; otherwise substring
					// drops the one-character trailing separator, so "X，Y，" becomes "X，Y".
					tv2.setText(TextUtils.isEmpty(categorySet)? "无" : categorySet.substring(0, categorySet.length()-1));
					tv2.setBackgroundColor(getResources().getColor(R.color.white));
					TableRow.LayoutParams tv2params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
					tv2params.leftMargin = 3;
					tablerow.addView(tv2, tv2params);
					TableLayout.LayoutParams tablerowparams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
					tablerowparams.topMargin = 3;
					factorydetailsType.addView(tablerow, tablerowparams);
				}
			}else {
				factorydetailsType.setVisibility(View.GONE);
			}
			factorydetailsIntroContent.setText(factoryData.getSummary());
			if(factoryData.getSummary_img()!=null){
				// The image list is pipe-separated, and the pipe is escaped because split takes a
				// regular expression.
				String[] summaryimgs = factoryData.getSummary_img().split("\\|");
				if (summaryimgs.length != 0) {
					int i=0;
					while(i < summaryimgs.length){
						final String s = summaryimgs[i];
						// Loads run asynchronously, so images are appended as each one succeeds,
						// which can differ from their order in the list; a failed or cancelled
						// load adds nothing.
						x.image().loadDrawable(summaryimgs[i], CjApplication.imageOptionsCommon,
							new Callback.CommonCallback<Drawable>(){
							@Override
							public void onCancelled(CancelledException cex) {}
							@Override
							public void onError(Throwable ex, boolean isOnCallback) {}
							@Override
							public void onFinished() {}
							@Override
							public void onSuccess(Drawable drawable) {
								// scale the image to screen width, keeping its aspect ratio
								int diw = drawable.getIntrinsicWidth();
								int dih = drawable.getIntrinsicHeight();
								// The height is the screen width times the image's height-to-width
								// ratio: an 800×600 image on a 1080-pixel-wide screen gives a
								// ratio of 0.75 and a height of 810.
								float ratio = (float)dih/diw;
								int height = (int)(mScreenWidth * ratio);
								// summary is reassigned for each image, so it refers only to the
								// most recently added one.
								summary = new ImageView(context);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth, height);
								summary.setBackground(drawable);
								factorydetailsIntroImg.addView(summary,params);
							}
						});
						++i;
					}
				}
			}else{
				factorydetailsIntroImg.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

	}

	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onResume(){
		super.onResume();
	}


	@Override
	public void onStart() {
		super.onStart();

	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the support library Fragment's private child fragment manager field by
		// reflection, so this instance keeps nothing from its previous attachment; any reflection
		// failure is rethrown as a RuntimeException.
		try{
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		}catch (NoSuchFieldException e){
			throw new RuntimeException(e);
		}catch (IllegalAccessException e){
			throw new RuntimeException(e);
		}
	}
}
