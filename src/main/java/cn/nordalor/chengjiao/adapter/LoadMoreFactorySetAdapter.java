/*
 * Adds paging and a footer row to FactorySetAdapter. One extra row follows the loaded suppliers.
 * While more rows remain it shows a loading view, and binding that view calls getMoreData, which
 * loads the next page through the subclass's loadFactories and updates hasMore against
 * getTotalCount. Once everything is loaded, the footer becomes a button that opens ExpertActivity.
 * reloadData resets the paging state and loads the first page again.
 */
package cn.nordalor.chengjiao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.activity.ExpertActivity;
import cn.nordalor.chengjiao.bean.Supplier;

import java.util.List;

import org.xutils.ex.DbException;

public abstract class LoadMoreFactorySetAdapter extends FactorySetAdapter{

	private boolean isloading = false;
	private boolean hasMore = true;
	protected int page = 0;
	protected int pageSize = 20;
	/**
	 * -1 means the total has not been read yet, and getMoreData retries the count while it stays
	 * -1.
	 */
	private long totalCount = -1;
	private Activity activity;
	
	public LoadMoreFactorySetAdapter(final Activity con) {
		super(con);
		activity = con;
	}

	
	public void reloadData() {
		this.isloading = false;
		this.hasMore = true;
		this.page = 0;
		this.factories.clear();
		try {
			totalCount = this.getTotalCount();
		} catch (DbException e) {
			e.printStackTrace();
		}
		getMoreData();
		notifyDataSetChanged();
	}
	
	@Override
	public int getViewTypeCount() {
		// The three types (supplier row, loading footer, end footer) keep the list view from
		// handing a footer view to a supplier row or the other way round.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return position < factories.size() ? 0 : (hasMore ? 1 : 2);
	}
	
	@Override
	public int getCount() {
		// One extra position is always added for the footer, so even an empty list shows a row.
		return factories.size() + 1;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < factories.size()) {
			return super.getView(position, convertView, parent);
		} else if (hasMore) {
			// Binding the loading footer triggers the next page, so pages load as the user reaches
			// the end. The load runs before this view is returned.
			getMoreData();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_loading_view, null);
			}
			return convertView;
		} else {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_find_experts, null);
				Button submitBtn = (Button) convertView.findViewById(R.id.bt_factory_tofindexpert);
				submitBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						activity.startActivity(new Intent(activity, ExpertActivity.class));
						
					}
				});
			}
			return convertView;
		}
	}
	
	
	public abstract long getTotalCount() throws DbException;
	
	protected void getMoreData() {
		// The flag stops a re-entrant call from getView during a load from reading the same page
		// twice.
		if (!isloading) {
			isloading = true;
			int loaded = factories.size();
			
			try {
				// The offset is the page number times the page size, so page 2 reads from row 40.
				// A failed query adds nothing, but the page still advances.
				factories.addAll(this.loadFactories(page*pageSize, pageSize));
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			if(totalCount == -1) {
				try {
					totalCount = this.getTotalCount();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			
			// With a total of 45 and pages of 20, the third page brings the size to 45 and hasMore
			// turns false. If the total is still -1, or the page brought no row (it failed, or the
			// total counts rows that the page query cannot find), hasMore is false at once.
			hasMore = factories.size() >= totalCount || factories.size() == loaded ? false: true;
			isloading = false;
			page++;
			notifyDataSetChanged();

		}
	}


	protected abstract List<Supplier> loadFactories(int start, int size) throws DbException;
	
	
}
