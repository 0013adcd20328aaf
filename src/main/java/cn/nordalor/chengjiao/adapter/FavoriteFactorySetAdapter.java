/*
 * Pages favorite suppliers out of a local xUtils database for the load-more list. getTotalCount
 * counts the favorite rows of the factory class. loadFactories joins those favorites to the
 * supplier table one page at a time and copies each result row into a new Supplier.
 * LoadMoreFactorySetAdapter calls both and decides when to stop.
 */
package cn.nordalor.chengjiao.adapter;

import android.app.Activity;
import android.content.Context;

import cn.nordalor.chengjiao.MyFavoriteType;
import cn.nordalor.chengjiao.bean.Supplier;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.util.DbUtils;
import cn.nordalor.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

public class FavoriteFactorySetAdapter extends LoadMoreFactorySetAdapter{

	private Context context;
	private DbManager db;
	/**
	 * The database handle is used by both queries, and its lifetime belongs to the caller.
	 */
	public FavoriteFactorySetAdapter(final Activity con, final DbManager db) {
		super(con);
		this.db = db;
	}

	private String getUserId() {
		TokenVo token = Utils.getTokenVo(context);
		return token.getUserId();
	}
	
	@Override
	public long getTotalCount() throws DbException {
		String sql = "select count(1) as total from wks_favorites where faviclass='"
				+MyFavoriteType.FACTORY.getName()+"'";
		
		SqlInfo sqlInfo = new SqlInfo(sql);
		// A count with no grouping yields exactly one row, so get(0) reads the single total.
		return db.findDbModelAll(sqlInfo).get(0).getLong("total");
	}


	@Override
	protected List<Supplier> loadFactories(int start, int size) throws DbException {
		String sql = "select s.* from wks_supplier s inner join wks_favorites f on s.id=f.favi_id where f.faviclass='"
				+MyFavoriteType.FACTORY.getName()+"' limit ? offset ?";
		
		SqlInfo sqlInfo = new SqlInfo(sql);
		// Bind args are positional: size fills LIMIT and start fills OFFSET, so they must be added
		// in this order. For example, start 40 and size 20 read rows 41 to 60.
		sqlInfo.addBindArg(new KeyValue("size", size));
		sqlInfo.addBindArg(new KeyValue("start", start));
		List<DbModel> factoryModelList = db.findDbModelAll(sqlInfo);
		List<Supplier> newFactories = new ArrayList<>();
		for(DbModel model : factoryModelList) {
			Supplier supplier = new Supplier();
			DbUtils.copyValueFromDbModelAsString(model, supplier);
			newFactories.add(supplier);
		}
		
		return newFactories;
	}

}
