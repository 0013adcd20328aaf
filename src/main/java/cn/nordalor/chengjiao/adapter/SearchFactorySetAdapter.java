/*
 * Searches locally stored certified suppliers for the paging base adapter, giving a total count
 * and one page of rows at a time as SQL built from the current filter. where, from and orderBy are
 * built to match. A keyword, category or area switches to an aliased query joining capacity, tag
 * and region tables. A plain or service-type-only search reads wks_supplier alone with unqualified
 * column names. setFilter stores the filter and then calls reloadData.
 */
package cn.nordalor.chengjiao.adapter;

import android.app.Activity;
import android.text.TextUtils;

import cn.nordalor.chengjiao.FactorySort;
import cn.nordalor.chengjiao.bean.Supplier;
import cn.nordalor.util.DbUtils;
import cn.nordalor.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

public class SearchFactorySetAdapter extends LoadMoreFactorySetAdapter {

	private String area;
	private String serviceType;
	private String category;
	private String keyword;
	private FactorySort sortType = FactorySort.DEFAULT;
	private DbManager db;
	/**
	 * Device position for distance sorting; 0 in either value counts as unknown.
	 */
	private double longitude,latitude;

	
	public SearchFactorySetAdapter(Activity con,DbManager db,double lng,double lat) {
		super(con);
		this.db=db;
		this.longitude=lng;
		this.latitude=lat;
	}

	public void setFilter(String serviceType, String category, String area, FactorySort sortType, String keyword){
		this.serviceType = serviceType;
		this.category = category;
		this.area = area;
		this.sortType = sortType;
		this.keyword = keyword;
		this.reloadData();
	}

	@Override
	public long getTotalCount() throws DbException {
		long count;
		if (!needJoinQuery()) {
			count = db.selector(Supplier.class).where(where()).count();
			return count;
		} else {
			// Left joins repeat a supplier once per matching capacity or tag, so the join path
			// counts distinct supplier ids.
			String sql = "select count(distinct(s.id)) as total"
					+ from() + " where "
					+ where().toString().replace("\"", "");
			SqlInfo sqlInfo = new SqlInfo(sql);
			count = db.findDbModelAll(sqlInfo).get(0).getLong("total");
			return count;
		}
	}

	@Override
	protected List<Supplier> loadFactories(int start, int size) throws DbException {
		String sql;
		if (!needJoinQuery()) {
			sql = "select * from wks_supplier where " + where().toString();
		} else {
			sql = "select distinct(s.id), s.*" + from() + " where "
					+ where().toString().replace("\"", "");
		}
		// Example: start 40 and size 20 append " limit 20 offset 40" after the order clause.
		sql += orderBy() + " limit "
				+ String.valueOf(size) + " offset "
				+ String.valueOf(start);
		SqlInfo sqlInfo = new SqlInfo(sql);
		// The two bind args fill @longitude and @latitude in orderBy, which adds them under the
		// same non-zero check; the args are added in the order each name first appears there.
		if(sortType.equals(FactorySort.DISTANCE)){
			if(longitude!=0 && latitude!=0){
				KeyValue longitude = new KeyValue("longitude", this.longitude);
				KeyValue latitude = new KeyValue("latitude", this.latitude);
				sqlInfo.addBindArg(longitude);
				sqlInfo.addBindArg(latitude);
			}else{
				Utils.ShowToast(context, "无法获取您当前的位置");
			}
		}
		List<DbModel> factoryModelList = db.findDbModelAll(sqlInfo);
		List<Supplier> newFactories = new ArrayList<Supplier>();
		Supplier supplier;
		// Each result row is copied into a new Supplier.
		for (DbModel model : factoryModelList) {
			supplier = new Supplier();
			DbUtils.copyValueFromDbModelAsString(model, supplier);
			newFactories.add(supplier);
		}
		return newFactories;
	}

	private WhereBuilder where() {
		WhereBuilder wb = null;
		// A keyword matches name, process type or tag category; it always selects the join path,
		// so t.category has its tag table.
		if (!TextUtils.isEmpty(this.keyword)) {
			wb = WhereBuilder.b();
			String likeKeyword = "%" + this.keyword + "%";
			wb.and(
					WhereBuilder.b("s.name", "like", likeKeyword)
							.or("s.process_type", "like", likeKeyword)
							.or("t.category", "like", likeKeyword));
		}
		if (wb == null) {
			wb = WhereBuilder.b();
		}
		if (!TextUtils.isEmpty(this.serviceType)) {
			String likeServiceType = "%" + this.serviceType + "%";
			if (!needJoinQuery()) {
				wb.and("process_type", "like", likeServiceType);
			} else {
				wb.and("s.process_type", "like", likeServiceType);
			}
		}
		if (!TextUtils.isEmpty(this.category)) {
			wb.and("t.category", "=", this.category);
		}
		if (!TextUtils.isEmpty(this.area)) {
			wb.and("r.name", "=", this.area);
		}
		if (!needJoinQuery()) {
			// Only certified suppliers are ever returned, on either path.
			wb.and("status", "=", "Certified");
		} else {
			wb.and("s.status", "=", "Certified");
		}
		return wb;
	}

	private boolean needJoinQuery() {
		// A service type alone needs no join, since process_type is read from wks_supplier itself.
		return !TextUtils.isEmpty(this.category)
				|| !TextUtils.isEmpty(this.area)
				|| !TextUtils.isEmpty(this.keyword);
	}

	private String from() {
		String from = " from wks_supplier s ";
		if (!TextUtils.isEmpty(this.category) || !TextUtils.isEmpty(this.keyword)) {
			from += "left join wks_capacity c on s.id=c.supplier_id "
					+ "left join wks_tag t on c.tag_id=t.id ";
		}
		if (!TextUtils.isEmpty(this.area)) {
			from += "left join wks_region r on s.region_id=r.id ";
		}
		return from;
	}

	private String orderBy() {
		String orderBy = " order by s.sort_content desc";
		switch (this.sortType) {
		case QUALITY:
			orderBy += ", s.quality_score desc";
			break;
		case DELIVERY:
			orderBy += ", s.delivery_score desc";
			break;
		case DISTANCE:
			if(longitude!=0 && latitude!=0){
				// Within equal sort_content, suppliers without coordinates sort last and the rest
				// by squared planar distance, which ranks the same as the distance itself.
				orderBy += ", s.longitude is null, s.latitude is null, ((@longitude - s.longitude) * (@longitude - s.longitude) + (@latitude - s.latitude) * (@latitude - s.latitude)) asc";
			}else{
				orderBy += ", s.quality_score desc, s.delivery_score desc";
			}
			break;
		default:
			orderBy += ", s.quality_score desc, s.delivery_score desc";
			break;
		}
		if (!this.needJoinQuery()) {
			// Without joins the query has no s alias, so the prefix is dropped from every column,
			// e.g. s.quality_score becomes quality_score.
			orderBy = orderBy.replace("s.", "");
		}
		return orderBy;
	}
}
