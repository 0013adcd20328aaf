package cn.nordalor.chengjiao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.R;
import cn.nordalor.util.GetNativeUtils;

/**
 * About screen that wires two clickable rows and builds a footer label from the fixed publisher
 * line plus the version name.
 */
public class AboutCjActivity extends BaseActivty implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_about_cj);
		initTopBarForLeft("关于橙蕉");
		RelativeLayout toFlashActivity = (RelativeLayout) findViewById(R.id.aboutcj_toFlashActivity);
		RelativeLayout toCopyright = (RelativeLayout) findViewById(R.id.aboutcj_toCopyright);
		TextView versions = (TextView) findViewById(R.id.tv_aboutcjActivity_versions);

		toFlashActivity.setOnClickListener(this);
		toCopyright.setOnClickListener(this);
		// If reading the version name throws, the label keeps its layout text and the screen still
		// opens.
		try {
			versions.setText("©2014 示例公司出品"
					+ GetNativeUtils.getVersionName() + "版本软件");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	

}
