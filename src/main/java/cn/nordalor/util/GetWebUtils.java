/*
 * Wraps the app's REST calls in static helpers built on the xUtils HTTP client. Each helper builds
 * a RequestParams with the app's User-Agent and, for authenticated paths, the token and userId
 * headers from a HeadersVo. It then sends the request asynchronously and reduces the JSON reply to
 * one loadComplete call. That call carries the server's errCode with the data string when it is 0,
 * the errMsg string otherwise, or ERROR with the exception message when the transport fails.
 * Upload helpers pass local image files through shrinkImageIfNecessary, which records each resized
 * copy in a shared static list that the request's onFinished empties by deleting those files.
 * refreshToken alone is synchronous and blocks its caller until a worker thread has the reply.
 */
package cn.nordalor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.vo.HeadersVo;
import cn.nordalor.chengjiao.vo.OrderCommentVo;
import cn.nordalor.chengjiao.vo.OrderVo;
import cn.nordalor.configs.Configs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Holds only static members. Every request method except refreshToken returns at once and delivers
 * its result later through the listener on the client's callback thread.
 */
public class GetWebUtils {
	/**
	 * Code passed to loadComplete when the request itself fails in onError. Server errCodes are
	 * passed through unchanged, so callers tell transport failures from server refusals by this
	 * value alone.
	 */
	public static final int ERROR = 291;
	/**
	 * Code passed to loadComplete on cancellation. Only the order and comment helpers and
	 * getForMComments report it; the other helpers leave onCancelled empty.
	 */
	public static final int CANCEL = 292;
	
	/**
	 * Thread count for the executor below. It bounds only the update-archive download, since no
	 * other helper calls setExecutor.
	 */
	private static final int MAX_DOWNLOAD_THREAD = 2; // 线程数
	/**
	 * Resized temporary copies made by shrinkImageIfNecessary. The list is shared by all uploads
	 * in flight and is emptied as a whole by deleteTmpShrinkedImages whenever any uploading
	 * request finishes.
	 */
	private static List<File> shrinkedImageFiles=new ArrayList<File>();
	/**
	 * Two-thread priority executor handed to getZIPrenew, so that download runs on these threads
	 * rather than the client's default executor.
	 */
	private static final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
	/**
	 * Single callback for every helper. errCode is 0, the server's nonzero errCode, ERROR or
	 * CANCEL. respondCode is the data string, errMsg, a file path, a raw body or an exception
	 * message, depending on the case.
	 */
	public interface isLoadDataListener {
		public void loadComplete( final int errCode, Object respondCode);
	}

	/**
	 * Built once at class load from the platform's http.agent property, with CjApplication.ID
	 * appended after a semicolon. It is sent as User-Agent by every helper except getWXOpenid.
	 */
	private static final String UserAgent=System.getProperty("http.agent")+";"+CjApplication.ID;
	/**
	 * Overwritten with the handle of each newly started request, so it refers only to the most
	 * recent one. myOrders returns its handle instead of storing it here.
	 */
	private static Callback.Cancelable cancelable;

	/**
	 * Fetches the server time. Like most helpers below, it wraps the caller's listener in
	 * CheckLoginLoadDataListener, so every result passes through that wrapper before reaching the
	 * caller.
	 */
	public static void getCurrTime(isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/data/getCurrTime");
		params.addHeader("User-Agent",UserAgent);
		// The client parses the body into a JSONObject before onSuccess. errCode 0 selects the
		// data field as a string; any other value selects errMsg.
		cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					// If errCode, data or errMsg is missing, the JSONException is caught below and
					// only printed, and the listener receives no call for that reply.
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					// Transport failures report ERROR with the exception's message, which may be
					// null.
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * Requests a captcha for tel. The number is appended as a path segment exactly as given,
	 * without encoding.
	 */
	public static void getCaptcha(String tel, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/customer/generateCaptcha/"+tel);
		params.addHeader("User-Agent",UserAgent);
		// Same reply handling as getCurrTime: data on errCode 0, errMsg otherwise, ERROR on
		// failure.
		cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * Registers a user by posting every entry of datamap as a form field of the same name, in the
	 * map's iteration order, with no auth headers.
	 */
	public static void registerUser(Map<String, String> datamap, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/customer/register");
		params.addHeader("User-Agent",UserAgent);
		for(String key : datamap.keySet()){
			params.addBodyParameter(key,datamap.get(key));
		}
		// A POST is used because the fields travel in the body rather than in the URL.
		cancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * Binds a phone number to an account that is already signed in. The token and userId headers
	 * from header accompany the form fields from datamap.
	 */
	public static void bindPhoneForWxUser(HeadersVo header, Map<String, String> datamap, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/customer/auth/bindPhone");
		params.addHeader("User-Agent",UserAgent);
		params.addHeader("token", header.getToken());
		params.addHeader("userId", header.getUserId());
		for(String key : datamap.keySet()){
			params.addBodyParameter(key,datamap.get(key));
		}
		cancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * Posts datamap to the forget-password endpoint without auth headers, so it can be called
	 * before any login.
	 */
	public static void changePassword(Map<String, String> datamap, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/customer/forgetpassword");
		params.addHeader("User-Agent",UserAgent);
		for(String key : datamap.keySet()){
			params.addBodyParameter(key,datamap.get(key));
		}
		cancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * Posts login credentials from datamap. Whatever the server returns in data is passed to the
	 * listener as an unparsed string.
	 */
	public static void toLogin(Map<String, String> datamap, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/customer/login");
		params.addHeader("User-Agent",UserAgent);
		for(String key : datamap.keySet()){
			params.addBodyParameter(key,datamap.get(key));
		}
		cancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * Downloads the update archive to Configs.UPDATEZIP_NAME_FULL, sending etag as a request
	 * header. It reports errCode 0 with the saved file's absolute path.
	 */
	public static void getZIPrenew(Context context, String etag, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/data/updateData");
		params.addHeader("User-Agent",UserAgent);
		params.addHeader("etag",etag);
		params.setAutoResume(true);//设置是否在下载是自动断点续传
		params.setAutoRename(true);//设置是否根据头信息自动命名文件
		params.setSaveFilePath(Configs.UPDATEZIP_NAME_FULL);
		// Runs on the two-thread executor declared above instead of the client's default.
		params.setExecutor(executor);
		params.setCancelFast(false);//是否可以被立即停止.
		cancelable = x.http().get(params, new Callback.CommonCallback<File>() {
			@Override
			public void onSuccess(File result) {
				// With auto-rename on, the saved name can differ from the configured path, so the
				// path is taken from the returned File.
				String path=result.getAbsolutePath();
				if (dataComplete != null) {
					// Success is reported as 0 directly, because this reply is a file rather than
					// JSON and carries no server errCode.
					dataComplete.loadComplete(0, path);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * Exchanges refreshToken for new token data synchronously. It returns the data object on
	 * errCode 0 and throws otherwise, so it blocks whichever thread calls it.
	 */
	public static JSONObject refreshToken(String refreshToken) throws Throwable{
		// The refresh token and the fixed tokenType segment are both placed in the path, so no
		// body or query is sent.
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/customer/refreshToken/"+refreshToken+"/tokenType/token");
		params.addHeader("User-Agent",UserAgent);
		// One-slot array through which the worker thread hands its result back. The array also
		// serves as the lock for wait and notify.
		final JSONObject[] resultArray= new JSONObject[1];
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// getSync blocks the worker until the body arrives. Any failure, including a
					// body that is not valid JSON, leaves the slot null.
					resultArray[0] = new JSONObject(x.http().getSync(params, String.class));
				} catch (Throwable e) {
					e.printStackTrace();
				}finally{
					synchronized(resultArray){
						resultArray.notify();
					}
				}
			}
		});
		// Started while holding the lock, so its notify cannot come before this wait.
		synchronized(resultArray){
			thread.start();
			resultArray.wait();
		}
		JSONObject result = resultArray[0];
		// A null slot means the request or the parsing failed. It is reported as a generic
		// network-error message, not the original exception.
		if(result==null){
			throw new Exception("网络错误，请检查网络或稍后重试！");
		}
		// A reply without errCode throws JSONException, which reaches the caller because the
		// method declares Throwable.
		int errCode = result.getInt("errCode");
		if(errCode==0){
			return result.getJSONObject("data");
		}else{
			// A server refusal is thrown with errMsg appended after the fixed prefix, so the
			// caller's message carries the server's reason.
			throw new Exception("errCode != 0 ; "+result.getString("errMsg"));
		}
	}
	/**
	 * Posts datamap with auth headers to the channelId endpoint, one form field per entry.
	 */
	public static void uploadingChannelId(Map<String, String> datamap, HeadersVo headers, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/customer/auth/channelId");
		params.addHeader("User-Agent", UserAgent);
		params.addHeader("token", headers.getToken());
		params.addHeader("userId", headers.getUserId());
		for(String key : datamap.keySet()){
			params.addBodyParameter(key,datamap.get(key));
		}
		cancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * Fetches the signed-in user's profile with a GET carrying only headers. data arrives as a
	 * JSON string for the caller to parse.
	 */
	public static void getUserInfo(HeadersVo headers, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/customer/auth/myinfo");
		params.addHeader("User-Agent", UserAgent);
		params.addHeader("token", headers.getToken());
		params.addHeader("userId", headers.getUserId());
		cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * Saves supplier details. The keys summaryImgs, cardImg and headerImg carry '|'-separated
	 * local paths that become file parts; every other key becomes a plain text field.
	 */
	public static void saveUserIsFactory(Map<String, String> datamap, HeadersVo headers, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/customer/auth/saveSupplier");
		params.addHeader("User-Agent", UserAgent);
		params.addHeader("token", headers.getToken());
		params.addHeader("userId", headers.getUserId());
		for(String key : datamap.keySet()){
			// The single | evaluates all three comparisons, which gives the same result as || here
			// because equals has no side effects.
			if(key.equals("summaryImgs")|key.equals("cardImg")|key.equals("headerImg")){
				if(!StringUtils.startsWith(datamap.get(key), "http://")){
					// Multipart is switched on only when a local image is attached, so updates
					// without new images stay plain form posts.
					params.setMultipart(true);
					// The pipe is escaped because split takes a regex. Example: a/1.jpg|a/2.jpg
					// yields two parts both named by the key, each possibly replaced by a resized
					// copy.
					String[] imgRes = datamap.get(key).split("\\|");
					for(int i=0;i<imgRes.length;i++){
						params.addBodyParameter(key,shrinkImageIfNecessary(new File(imgRes[i])));
					}
				}
			}else{
				params.addBodyParameter(key, datamap.get(key));
			}
		}
		cancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// Resized copies are deleted only after the upload ends, whether it succeeded or
				// failed, because the files must exist while the body is being sent.
				deleteTmpShrinkedImages();
			}
		});
	}
	/**
	 * Saves buyer details with the same image rules as saveUserIsFactory, plus one more: claim is
	 * split on '|' into repeated text fields.
	 */
	public static void saveUserIsShop(Map<String, String> datamap, HeadersVo headers, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/customer/auth/saveBuyer");
		params.addHeader("User-Agent", UserAgent);
		params.addHeader("token", headers.getToken());
		params.addHeader("userId", headers.getUserId());
		for(String key : datamap.keySet()){
			if(key.equals("claim")){
				// Example: claim a|b is sent as two fields, claim=a and claim=b. A value without a
				// pipe becomes a single field.
				String[] claimRes = datamap.get(key).split("\\|");
				for(int i=0;i<claimRes.length;i++){
					params.addBodyParameter(key,claimRes[i]);
				}
			}else if(key.equals("summaryImgs")|key.equals("cardImg")|key.equals("headerImg")){
				if(!StringUtils.startsWith(datamap.get(key), "http://")){
					params.setMultipart(true);
					String[] imgRes = datamap.get(key).split("\\|");
					for(int i=0;i<imgRes.length;i++){
						params.addBodyParameter(key,shrinkImageIfNecessary(new File(imgRes[i])));
					}
				}
			}else{
				params.addBodyParameter(key, datamap.get(key));
			}

		}
		cancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				deleteTmpShrinkedImages();
			}
		});
	}
	/**
	 * Fetches the user's favourites with a GET carrying only the auth headers.
	 */
	public static void getMyFavorite(HeadersVo headers, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/customer/auth/myfavor");
		params.addHeader("User-Agent", UserAgent);
		params.addHeader("token", headers.getToken());
		params.addHeader("userId", headers.getUserId());
		cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * Follows or unfollows through the path segments type and action, with faviid in the query
	 * string. All inputs go in the URL, so no body is sent.
	 */
	public static void saveMyFavorite(HeadersVo headers, String type, String action, int faviid, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/customer/auth/follow/"+type+"/action/"+action+"?faviid="+faviid);
		params.addHeader("User-Agent", UserAgent);
		params.addHeader("token", headers.getToken());
		params.addHeader("userId", headers.getUserId());
		cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * 获取 我的订单
	 * @param headers
	 * @param orderShowBuyerFlag
	 * @param statusArray
	 * @param page
	 * @param size
	 * @param dataLoadListener
	 * @return
	 */
	public static Callback.Cancelable myOrders(final HeadersVo headers, String orderShowBuyerFlag,
			OrderVo.OrderStatus[] statusArray, int page, int size, isLoadDataListener dataLoadListener) {
		final isLoadDataListener listener = new CheckLoginLoadDataListener(dataLoadListener);
		// Every parameter is prefixed with '&', and the first character is removed when the URL is
		// built, which avoids tracking which parameter comes first.
		String requestStr = "";
		// Repeats status[] once per status using the enum constant's name. An empty array still
		// works and sends only page and pageSize.
		for(OrderVo.OrderStatus status : statusArray){
			requestStr += ("&status[]=" + status.name());
		}
		requestStr += ("&page=" + page);
		requestStr += ("&pageSize=" + size);
		// Example: two statuses X and Y with page 0 and size 10 give
		// &status[]=X&status[]=Y&page=0&pageSize=10. substring(1) drops the leading & so the
		// string follows the ? directly.
		RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/order/auth/myOrder/" + orderShowBuyerFlag + "?"+requestStr.substring(1));// 掐头
		params.addHeader("User-Agent",UserAgent);
		params.addHeader("token", headers.getToken());
		params.addHeader("userId", headers.getUserId());
		// Returning the handle lets the caller cancel this particular request; the shared
		// cancelable field is left untouched.
		return x.http().get(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				// Cancellation, including through the returned handle, reaches the caller as
				// CANCEL with the exception's message.
				listener.loadComplete(CANCEL, cex.getMessage());
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				listener.loadComplete(ERROR, ex.getMessage());
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (listener != null) {
						listener.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * 获取订单详情
	 * @param headers
	 * @param orderId
	 * @param orderShowFlag
	 * @param dataLoadListener
	 */
	public static void orderDetail(final HeadersVo headers, String orderId,  String orderShowFlag, isLoadDataListener dataLoadListener) {
		// Loads one order. orderId and orderShowFlag are both path segments, in that order.
		final isLoadDataListener listener = new CheckLoginLoadDataListener(dataLoadListener);
		RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/order/auth/" + orderId+"/"+orderShowFlag);
		params.addHeader("User-Agent",UserAgent);
		params.addHeader("token", headers.getToken());
		params.addHeader("userId", headers.getUserId());
		cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				listener.loadComplete(CANCEL, cex.getMessage());
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				listener.loadComplete(ERROR, ex.getMessage());
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (listener != null) {
						listener.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * 线下支付
	 * @param header
	 * @param orderId
	 * @param orderPayId
	 * @param accountBank
	 */
	public static void offlinePay(final HeadersVo header, final Long orderId,
			final Long orderPayId, final String accountBank, final File proofImage, isLoadDataListener dataLoadListener) {
		// Records an offline payment. The ids and accountBank go as text fields, and proofImage,
		// when given, goes as a file part without resizing.
		final isLoadDataListener listener = new CheckLoginLoadDataListener(dataLoadListener);
		RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/order/auth/offlinePay");
		params.addHeader("token", header.getToken());
		params.addHeader("userId", header.getUserId());
		params.addHeader("User-Agent",UserAgent);
		params.addBodyParameter("orderId", orderId+"");
		params.addBodyParameter("orderPayId", orderPayId+"");
		// Appending "" turns each value into text, so the Long ids are sent in their decimal form.
		params.addBodyParameter("accountBank", accountBank+"");
		if(proofImage!=null){
			params.setMultipart(true);
			params.addBodyParameter("proofImage", proofImage);
		}

		cancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				listener.loadComplete(CANCEL, cex.getMessage());
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				listener.loadComplete(ERROR, ex.getMessage());
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (listener != null) {
						listener.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * 请求微信支付
	 * @param header
	 * @param orderId
	 * @param orderPayId
	 */
	public static void wxPay(final HeadersVo header, final Long orderId,
			final Long orderPayId, isLoadDataListener dataLoadListener) {
		// Sends orderId and orderPayId in the query string to the wxPay endpoint. The data part of
		// the reply reaches the caller as a string.
		final isLoadDataListener listener = new CheckLoginLoadDataListener(dataLoadListener);
		RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/order/auth/wxPay?orderId=" + orderId+"&orderPayId="+orderPayId);
		params.addHeader("token", header.getToken());
		params.addHeader("userId", header.getUserId());
		params.addHeader("User-Agent",UserAgent);
		cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				listener.loadComplete(CANCEL, cex.getMessage());
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				listener.loadComplete(ERROR, ex.getMessage());
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (listener != null) {
						listener.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * 确认收货
	 * @param header
	 * @param orderId
	 * @param dataLoadListener
	 */
	public static void confirmReceived(final HeadersVo header,
			final Long orderId, isLoadDataListener dataLoadListener) {
		// Marks the order as received with a GET whose only input is the order id in the path.
		final isLoadDataListener listener = new CheckLoginLoadDataListener(dataLoadListener);
		RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/order/auth/confirmreceived/" + orderId);
		params.addHeader("token", header.getToken());
		params.addHeader("userId", header.getUserId());
		params.addHeader("User-Agent",UserAgent);
		cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				listener.loadComplete(CANCEL, cex.getMessage());
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				listener.loadComplete(ERROR, ex.getMessage());
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (listener != null) {
						listener.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * 取消订单
	 * @param header
	 * @param orderId
	 * @param datamap
	 * @param dataLoadListener
	 */
	public static void confirmCancel(final HeadersVo header, final Long orderId, Map<String, String> datamap, 
			isLoadDataListener dataLoadListener) {
		// Cancels orderId. Every value in datamap is split on '|', so one key can carry several
		// entries as repeated fields.
		final isLoadDataListener listener = new CheckLoginLoadDataListener(dataLoadListener);
		RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/order/auth/cancel/" + orderId);
		params.addHeader("token", header.getToken());
		params.addHeader("userId", header.getUserId());
		params.addHeader("User-Agent",UserAgent);
		for(String key : datamap.keySet()){
			// Example: reason=a|b becomes two fields, reason=a and reason=b. A value without a
			// pipe becomes one field.
			String[] cancelReasonRes = datamap.get(key).split("\\|");
			for(int i=0;i<cancelReasonRes.length;i++){
				params.addBodyParameter(key,cancelReasonRes[i]);
			}
		}
		cancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				listener.loadComplete(CANCEL, cex.getMessage());
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				listener.loadComplete(ERROR, ex.getMessage());
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (listener != null) {
						listener.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}
	/**
	 * 买手评论
	 * @param header
	 * @param comment
	 * @param dataLoadListener 
	 */
	public static void buyerComment(final HeadersVo header,
			final OrderCommentVo comment, isLoadDataListener dataLoadListener) {
		// Posts a buyer's scores and texts for both the supplier side and the mpu side in one
		// request. Each image is optional, and only its presence makes the request multipart.
		final isLoadDataListener listener = new CheckLoginLoadDataListener(dataLoadListener);
		RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/comment/auth/buyerComment");
		params.addHeader("token", header.getToken());
		params.addHeader("userId", header.getUserId());
		params.addHeader("User-Agent",UserAgent);
		params.addBodyParameter("orderId", comment.getOrderId()+"");
		params.addBodyParameter("supplierId", comment.getSupplierId()+"");
		params.addBodyParameter("qualityScore", comment.getQualityScore()+"");
		params.addBodyParameter("deliveryScore", comment.getDeliveryScore()+"");
		params.addBodyParameter("comment2Supplier", comment.getComment2Supplier()+"");
		if(comment.getCommentImage2Supplier()!=null){
			params.setMultipart(true);
			// An image larger than the limit is replaced by a resized cache copy, which is
			// registered for deletion in onFinished.
			params.addBodyParameter("commentImage2Supplier", shrinkImageIfNecessary(comment.getCommentImage2Supplier()));
		}

		params.addBodyParameter("mpuId", comment.getMpuId()+"");
		params.addBodyParameter("serviceScore", comment.getServiceScore()+"");
		params.addBodyParameter("comment2Mpu", comment.getComment2Mpu()+"");
		if(comment.getCommentImage2Mpu()!=null){
			params.setMultipart(true);
			params.addBodyParameter("commentImage2Mpu", shrinkImageIfNecessary(comment.getCommentImage2Mpu()));
		}

		cancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				listener.loadComplete(CANCEL, cex.getMessage());
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				listener.loadComplete(ERROR, ex.getMessage());
			}
			@Override
			public void onFinished() {
				// Removes the resized copies made for either image once the post ends.
				deleteTmpShrinkedImages();
			}
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (listener != null) {
						listener.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * 厂家评论
	 * @param header
	 * @param comment
	 * @param dataLoadListener
	 */
	public static void supplierComment(final HeadersVo header,
			final OrderCommentVo comment, isLoadDataListener dataLoadListener) {
		// Posts the supplier's credit score and comment on the buyer, plus the mpu scores. It
		// carries no images, so nothing is resized or cleaned up.
		final isLoadDataListener listener = new CheckLoginLoadDataListener(dataLoadListener);
		RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/comment/auth/supplierComment");
		params.addHeader("token", header.getToken());
		params.addHeader("userId", header.getUserId());
		params.addHeader("User-Agent",UserAgent);
		params.addBodyParameter("orderId", comment.getOrderId()+"");
		params.addBodyParameter("buyerId", comment.getBuyerId()+"");
		params.addBodyParameter("creditScore", comment.getCreditScore()+"");
		params.addBodyParameter("comment2Buyer", comment.getComment2Buyer()+"");

		params.addBodyParameter("mpuId", comment.getMpuId()+"");
		params.addBodyParameter("serviceScore", comment.getServiceScore()+"");
		params.addBodyParameter("comment2Mpu", comment.getComment2Mpu()+"");
		cancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				listener.loadComplete(CANCEL, cex.getMessage());
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				listener.loadComplete(ERROR, ex.getMessage());
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (listener != null) {
						listener.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * 获取评论
	 * @param header
	 * @param type
	 * @param id
	 * @param orderId
	 * @param dataLoadListener 
	 */
	public static void getComments(final HeadersVo header,
			String type, Long id, Long orderId, isLoadDataListener dataLoadListener) {
		// Fetches the first ten comments of type for target id, filtered by orderId. page and
		// pageSize are fixed in the URL.
		final isLoadDataListener listener = new CheckLoginLoadDataListener(dataLoadListener);
		RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/comment/commentType/" + type + "/to/" + id+"?page=0&pageSize=10&orderId="+orderId);
		params.addHeader("token", header.getToken());
		params.addHeader("userId", header.getUserId());
		params.addHeader("User-Agent",UserAgent);
		cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				listener.loadComplete(CANCEL, cex.getMessage());
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				listener.loadComplete(ERROR, ex.getMessage());
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (listener != null) {
						listener.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * Pages through comments of type for id, 20 at a time, without auth headers.
	 */
	public static void getForMComments(String type, int id, int pageId, int lastCommentId, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		RequestParams params;
		// lastCommentId 0 means a first load: page 0 is requested and pageId is ignored. Any other
		// value sends both; for example, pageId 2 with lastCommentId 57 gives
		// page=2&pageSize=20&lastCommentId=57.
		if(lastCommentId==0){
			params = new RequestParams("https://api.shopapp.example/api/v1/comment/commentType/" + type + "/to/" + id+"?page=0&pageSize=20");
		}else{
			params = new RequestParams("https://api.shopapp.example/api/v1/comment/commentType/" + type + "/to/" + id+"?page="+pageId+"&pageSize=20&lastCommentId="+lastCommentId);
		}
		params.addHeader("User-Agent",UserAgent);
		cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				// Unlike the other account helpers, this one reports CANCEL to its listener.
				dataComplete.loadComplete(CANCEL, cex.getMessage());
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * Exchanges a WeChat authorization code at the public WeChat OAuth endpoint directly, without
	 * the app's User-Agent header.
	 */
	public static void getWXOpenid(String code, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID"
				+"&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code");
		// The reply is taken as a raw String with no errCode check. Code 0 therefore means only
		// that the HTTP exchange succeeded, and the caller must inspect the body itself.
		cancelable = x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if (dataComplete != null) {
					dataComplete.loadComplete(0, result);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * Posts datamap to the app's WeChat login endpoint as form fields, without auth headers.
	 */
	public static void loginThroughWX(Map<String, String> datamap, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/customer/weChatLogin");
		params.addHeader("User-Agent",UserAgent);
		for(String key : datamap.keySet()){
			params.addBodyParameter(key,datamap.get(key));
		}
		cancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * Saves an order. modelPictures holds '|'-separated local paths sent as resized file parts;
	 * every other key is sent as a text field.
	 */
	public static void uplodeOrder(HeadersVo header, Map<String, String> datamap, isLoadDataListener dataLoadListener) {
		final isLoadDataListener dataComplete = new CheckLoginLoadDataListener(dataLoadListener);
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/order/auth/save");
		params.addHeader("User-Agent", UserAgent);
		params.addHeader("token", header.getToken());
		params.addHeader("userId", header.getUserId());
		for(String key : datamap.keySet()){
			if(key.equals("modelPictures")){
				// Multipart is enabled whenever the key is present, even if none of its paths
				// decodes as an image.
				params.setMultipart(true);
				String[] modelPic = datamap.get(key).split("\\|");
				for(int i=0;i<modelPic.length;i++){
					params.addBodyParameter(key,shrinkImageIfNecessary(new File(modelPic[i])));
				}
			}else{
				params.addBodyParameter(key, datamap.get(key));
			}
		}
		cancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					int errCode = result.getInt("errCode");
					Object respondCode;
					if(errCode==0){
						respondCode=result.getString("data");
					}else{
						respondCode=result.getString("errMsg");
					}
					if (dataComplete != null) {
						dataComplete.loadComplete(errCode, respondCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dataComplete != null) {
					dataComplete.loadComplete(ERROR, ex.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// Deletes the resized model pictures after the request completes in any way.
				deleteTmpShrinkedImages();
			}
		});
	}
	/**
	 * Tells the server to end the session and ignores every outcome. No listener or wrapper is
	 * involved, so callers get no notification.
	 */
	public static void logOut(HeadersVo header) {
		final RequestParams params = new RequestParams("https://api.shopapp.example/api/v1/customer/auth/logout");
		params.addHeader("User-Agent", UserAgent);
		params.addHeader("token", header.getToken());
		params.addHeader("userId", header.getUserId());
		cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 缩放文件上传图像
	 * @param orgImageFile
	 * @return
	 */
	private static File shrinkImageIfNecessary(File orgImageFile){
		// Decodes the whole file into memory just to read its size, so a very large image costs
		// its full bitmap before any scaling.
		Bitmap orgBitmap = BitmapFactory.decodeFile(orgImageFile.getAbsolutePath());
		// 宽大于2048 || 高 大于 2048
		// A missing or undecodable file is sent as it is.
		if(orgBitmap == null || (orgBitmap.getWidth()) <= 2048f && (orgBitmap.getHeight() < 2048f)) {
			// An image at most 2048 wide and under 2048 high is returned unchanged, and nothing is
			// registered for deletion.
			return orgImageFile;
		} else {
			// Each factor is the ratio that brings that side down to 2048.
			float wScale = 2048f / ((float)orgBitmap.getWidth());
			float hScale = 2048f / ((float)orgBitmap.getHeight());

			// The smaller factor wins, so both sides fit within 2048 and the aspect ratio is kept.
			// Example: 4096×3072 gives 0.5 and about 0.667, so 0.5 is used, producing 2048×1536.
			float scale = (wScale < hScale) ? wScale : hScale;

			// The int cast truncates, so a scaled side can come out a pixel short. The final false
			// turns filtering off.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(orgBitmap,(int)(orgBitmap.getWidth() * scale),
					(int)(orgBitmap.getHeight() * scale), false);
			// Written to the app's external cache directory under the original name plus a suffix.
			// A second image with the same file name overwrites the earlier copy.
			File shrinkedImageFile = new File(CjApplication.getApplication().getExternalCacheDir(),
					orgImageFile.getName() + "-resize.png");
			try {
				FileOutputStream outStream = new FileOutputStream(shrinkedImageFile);
				// JPEG quality 100 keeps the most detail; the size reduction comes only from the
				// smaller dimensions.
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
				// Both bitmaps are recycled only after the compressed bytes are written and the
				// stream is closed.
				orgBitmap.recycle();
				scaledBitmap.recycle();
				// Registered so the uploading request's onFinished deletes it.
				shrinkedImageFiles.add(shrinkedImageFile);
				return shrinkedImageFile;
			} catch (Exception e) {
				// Any failure while writing falls back to uploading the original file, and the
				// copy is not registered.
				return orgImageFile;
			}
		}

	}

	/**
	 * Deletes every registered copy and starts a fresh list. Results of delete are ignored, so a
	 * file that cannot be removed is dropped from tracking as well.
	 */
	private static void deleteTmpShrinkedImages() {
		for(File file : shrinkedImageFiles){
			file.delete();
		}
		shrinkedImageFiles = new ArrayList<File>();
	}
}
