/*
 * Lists the user's favourites of one type, experts or factories, read from the local xUtils
 * database. Each list is joined from wks_favorites to its item table and shown newest first. The
 * type comes from the arguments bundle in onAttach and the views from initData. onStart then
 * reloads the list and the count every time the page starts. Tapping a row opens that item's
 * detail screen. When the count is zero, an empty panel offers a button that opens the matching
 * browse screen and finishes the host activity.
 */
package cn.nordalor.chengjiao.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordalor.base.BaseFragment;
import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.MyFavoriteType;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.activity.ExpertActivity;
import cn.nordalor.chengjiao.activity.ExpertDetailActivity;
import cn.nordalor.chengjiao.activity.FactoryActivity;
import cn.nordalor.chengjiao.activity.FactoryDetailActivity;
import cn.nordalor.chengjiao.activity.FavoriteActivity;
import cn.nordalor.chengjiao.adapter.ExpertSetAdapter;
import cn.nordalor.chengjiao.adapter.InitWithDataFactorySetAdapter;
import cn.nordalor.chengjiao.bean.Mpu;
import cn.nordalor.chengjiao.bean.Supplier;
import cn.nordalor.util.DbUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.x;

public class FavoriteItemFragment extends BaseFragment {
	private DbManager db;
	private MyFavoriteType favoriteType;
	/**
	 * The host activity, captured in onAttach; it serves as the adapters' context and is finished
	 * when the user leaves an empty list for a browse screen.
	 */
	private FavoriteActivity con;
	private LinearLayout favoriteEmpty;
	private TextView favoriteEmptyWarningTv;
	private Button favoriteEmptyWarningBt;
	private ListView favoriteLv;
	private ExpertSetAdapter expertAdapter;
	private InitWithDataFactorySetAdapter factoryAdapter;
	/**
	 * For the system, which restores the page from its arguments.
	 */
	public FavoriteItemFragment() {
		// The no-argument constructor also opens the database, because onStart queries it on a
		// recreated page too.
		db = x.getDb(CjApplication.daoConfig);
	}

	/**
	 * The type goes into the arguments bundle, and onAttach reads it back from there, so it
	 * survives recreation.
	 */
	public FavoriteItemFragment(MyFavoriteType type) {
		this.favoriteType = type;
		db = x.getDb(CjApplication.daoConfig);
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		setArguments(args);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a FavoriteActivity, or this cast throws ClassCastException.
		con = (FavoriteActivity) context;
		favoriteType = (MyFavoriteType) getArguments().getSerializable("type");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so favourites added or removed elsewhere appear when the page
		// returns; favoriteLv must already be bound by initData.
		long count = 0;
		// Every type other than EXPERT takes the factory branch below.
		if (favoriteType == MyFavoriteType.EXPERT) {
			try {
				expertAdapter = new ExpertSetAdapter(con,
						loadFavariteExperts());
				favoriteLv.setAdapter(expertAdapter);

				// count starts at 0, so a DbException in either branch leaves it there and the
				// empty panel is shown.
				count = getFavariteExpertCount();
				favoriteLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(getActivity(), ExpertDetailActivity.class);
						// position indexes the adapter's list, which keeps the newest-first order
						// of the query.
						intent.putExtra("expertId", expertAdapter.getMpu(position).getId());
						startActivity(intent);
					}
				});
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			try {
				factoryAdapter = new InitWithDataFactorySetAdapter(con,
						loadFavariteFactories());
				favoriteLv.setAdapter(factoryAdapter);
				
				count = getFavariteFactoryCount();
				favoriteLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(getActivity(), FactoryDetailActivity.class);
						intent.putExtra("factoryId", factoryAdapter.getFactory(position).getId());
						startActivity(intent);
					}
				});
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		// The count comes from wks_favorites alone, without the join used for loading, and it
		// alone decides whether the empty panel or the list is shown.
		if (count == 0) {
			favoriteEmpty.setVisibility(View.VISIBLE);
			favoriteLv.setVisibility(View.GONE);
			if (favoriteType == MyFavoriteType.EXPERT) {
				favoriteEmptyWarningTv.setText("您尚未收藏任何供应链专家");
				favoriteEmptyWarningBt.setText("查看供应链专家");
				favoriteEmptyWarningBt
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the browse screen and finishes the host, so Back does not
								// return to the empty favourites page.
								startActivity(new Intent(con,ExpertActivity.class));
								con.finish();
							}
						});
			} else if (favoriteType == MyFavoriteType.FACTORY) {
				favoriteEmptyWarningTv.setText("您尚未收藏任何工厂");
				favoriteEmptyWarningBt.setText("查看工厂");
				favoriteEmptyWarningBt
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(con,FactoryActivity.class));
								con.finish();
							}
						});
			}
		} else {
			favoriteEmpty.setVisibility(View.GONE);
			favoriteLv.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.listview_favorite_show, null);
	}


	@Override
	public void initData(View view) {
		favoriteEmpty = (LinearLayout) view.findViewById(R.id.ll_favorite_empty);
		favoriteEmptyWarningTv = (TextView) view.findViewById(R.id.tv_favorite_empty_warning);
		favoriteEmptyWarningBt = (Button) view.findViewById(R.id.bt_favorite_empty_warning);
		favoriteLv = (ListView) view.findViewById(R.id.lv_favorite_item);
	}
	
	/**
	 * A count(1) aggregate always yields exactly one row, so get(0) finds a row even when there
	 * are no favourites; total is then 0.
	 */
	private long getFavariteFactoryCount() throws DbException {
		String sql = "select count(1) as total from wks_favorites f "
				+ "where f.faviclass='" + MyFavoriteType.FACTORY.getName()
				+ "'";
		SqlInfo sqlInfo = new SqlInfo(sql);
		return db.findDbModelAll(sqlInfo).get(0).getLong("total");
	}
	
	private List<Supplier> loadFavariteFactories() throws DbException {
		// The inner join keeps only favourites that still have a supplier row, and created_time
		// desc puts the newest favourite first.
		String sql = "select s.* from wks_supplier s "
				+ "inner join wks_favorites f on s.id=f.favi_id "
				+ "where f.faviclass='" + MyFavoriteType.FACTORY.getName()
				+ "' order by f.created_time desc";
		SqlInfo sqlInfo = new SqlInfo(sql);
		List<DbModel> factoryModelList = db.findDbModelAll(sqlInfo);
		List<Supplier> newFactories = new ArrayList<Supplier>();
		for (DbModel model : factoryModelList) {
			Supplier supplier = new Supplier();
			// DbUtils fills a fresh Supplier from the row's column values, read as strings.
			DbUtils.copyValueFromDbModelAsString(model, supplier);
			newFactories.add(supplier);
		}

		return newFactories;
	}
	
	private long getFavariteExpertCount() throws DbException {
		String sql = "select count(1) as total from wks_favorites f "
				+ "where f.faviclass='" + MyFavoriteType.EXPERT.getName()
				+ "'";
		SqlInfo sqlInfo = new SqlInfo(sql);
		// Same single-row count as getFavariteFactoryCount, filtered on the expert class name.
		return db.findDbModelAll(sqlInfo).get(0).getLong("total");
	}
	
	private List<Mpu> loadFavariteExperts() throws DbException {
		// Same query shape as loadFavariteFactories, but against wks_mpu with the expert class
		// name; each row becomes a new Mpu.
		String sql = "select m.* from wks_mpu m "
				+ "inner join wks_favorites f on m.id=f.favi_id "
				+ "where f.faviclass='" + MyFavoriteType.EXPERT.getName()
				+ "' order by f.created_time desc";
		SqlInfo sqlInfo = new SqlInfo(sql);
		List<DbModel> expertModelList = db.findDbModelAll(sqlInfo);
		List<Mpu> experts = new ArrayList<Mpu>();
		for (DbModel model : expertModelList) {
			Mpu mpu = new Mpu();
			DbUtils.copyValueFromDbModelAsString(model, mpu);
			experts.add(mpu);
		}

		return experts;
	}

}
