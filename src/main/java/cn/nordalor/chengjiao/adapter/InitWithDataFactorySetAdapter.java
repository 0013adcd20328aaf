/*
 * Wraps a list the caller already has. The constructor replaces the base adapter's empty list with
 * the given one, held by reference.
 */
package cn.nordalor.chengjiao.adapter;

import android.app.Activity;

import cn.nordalor.chengjiao.bean.Supplier;

import java.util.List;

public class InitWithDataFactorySetAdapter extends FactorySetAdapter {

	public InitWithDataFactorySetAdapter(final Activity con, List<Supplier> factories) {
		super(con);
		this.context = con;
		this.factories = factories;
		
	}

	

}
