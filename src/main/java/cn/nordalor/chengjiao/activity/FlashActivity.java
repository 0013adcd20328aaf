/*
 * Full-screen splash screen that makes sure the local database exists, starts a background refresh
 * of it, loads user and base data, and opens MainActivity after two seconds. When the database
 * file is missing, it is first extracted from the data packaged in the APK, and the rest continues
 * from the completion listener; otherwise it continues at once. The refresh runs on a shared
 * executor and is not awaited, so MainActivity can start before it ends. Once an updated zip is
 * applied, or the update check returns an error, base data is loaded again.
 */
package cn.nordalor.chengjiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.bean.Updatetime;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.configs.Configs;
import cn.nordalor.util.GetWebUtils;
import cn.nordalor.util.PackagedBaseDataUtil;
import cn.nordalor.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.concurrent.Executor;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.DbException;
import org.xutils.x;

public class FlashActivity extends Activity {
    
	/**
	 * Static, so every splash instance shares one pool sized by MAX_DOWNLOAD_THREAD.
	 */
	private static final Executor executor = new PriorityExecutor(FlashActivity.MAX_DOWNLOAD_THREAD, true);
	private static final int MAX_DOWNLOAD_THREAD = 2;
	
	private SimpleDateFormat dateFormant;
	
	private PackagedBaseDataUtil packagedDataUtil;
	
	private Callback.Cancelable cancelable;
	
	private Handler handler = new Handler();
	private DbManager db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏设置
        this.getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_flash);
        dateFormant = new SimpleDateFormat("yyyy-MM-dd HH:hh:ss");
        packagedDataUtil = new PackagedBaseDataUtil(x.app());
        checkDbAndStartMainActivity();
    }
    
    private void checkDbAndStartMainActivity() {
    	if(!new File(Configs.DB_NAME_FULL).exists()){
    		packagedDataUtil.extractDataFromAssetsInApk(true);
    		packagedDataUtil.setOnUpdatedListener(new PackagedBaseDataUtil.onUpdatedListener() {
    			
    			@Override
    			public void onUpdated(boolean isSuccess) {
    				// The flow continues whether or not the extraction succeeded.
    				onDbCheckSuccess();
    			}
    		});
    	}else{
    		onDbCheckSuccess();
    	}
    }
    
    private void onDbCheckSuccess(){
    	// 更新db和图片数据zip包
    	updateDatabase();
    	// 初始化用户数据
    	initStaticDataFromDb();
    	// 进入主页
    	startMainActivity();
    }
    
    private void initStaticDataFromDb(){
    	// 初始化用户信息数据
    	TokenVo tokenVo = Utils.getTokenVo(getApplicationContext());
    	if (tokenVo != null) {
    		Utils.initMineData(getApplicationContext(), tokenVo, null);
    	}
    	// 初始化静态基础数据
    	Utils.initBaseData();
    }
    
    private void startMainActivity(){
    	// The delay keeps the splash on screen for two seconds after the data steps have started.
    	handler.postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(FlashActivity.this, MainActivity.class));
				// finish removes the splash so that Back from MainActivity does not return here.
				finish();
			}
		}, 2000);
    }
    
    public interface isFinishListener{
		public void loadComplete();
    }
    
    // 更新数据库 更新图片数据zip包
    private void updateDatabase() {
    	executor.execute(new Runnable() {
    		public void run() {
    			// Runs on the executor thread, so the query and the web call below stay off the UI
    			// thread.
    			db = x.getDb(CjApplication.daoConfig);
    			try {
					// Reads the row with id 1 for the last update time; if the query throws, the
					// trace is printed and no update check is made.
					Updatetime updatetime = db.selector(Updatetime.class)
							.where("id","=","1")
							.findFirst();
					
					GetWebUtils.getZIPrenew(
							x.app().getApplicationContext(), 
							updatetime.getUpdate_time().substring(0, "YYYY-MM-DD HH:mm:ss".length()), 
							new GetWebUtils.isLoadDataListener() {
								public void loadComplete(int errcode, Object respondCode) {
									if(errcode == 0) {
										// The listener is registered before the update call it
										// follows.
										packagedDataUtil.setOnUpdatedListener(new PackagedBaseDataUtil.onUpdatedListener() {
											public void onUpdated(boolean isSuccess) {
												if(isSuccess){
													Utils.executeUpdateZip(new Handler.Callback() {
														@Override
														public boolean handleMessage(Message msg) {
															// Base data is reloaded only after the zip has been
															// applied; returning false lets the Handler's own
															// handleMessage run too.
															Utils.initBaseData();
															return false;
														}
													});
												}
											}
										});
										packagedDataUtil.updateDataFromDownloadedFile((String)respondCode, true);
									} else {
										// On a failed update check, the current base data is
										// reloaded without an update.
										Utils.initBaseData();
									}
								}
							});
				} catch (DbException e) {
					e.printStackTrace();
				}
    		}
    	});
    }
}
