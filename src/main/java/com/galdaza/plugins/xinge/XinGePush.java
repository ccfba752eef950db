/*
 * Cordova plugin that registers the device for push and shares the registration callback with the
 * receivers. On "register" it stores the JavaScript callback in pushCallbackContext and records
 * the manufacturer in mobile_brand. It then picks a channel: for brands matching XIAOMI, HUAWEI or
 * MEIZU it uses the XG SDK, configured with MiPush and Meizu keys from the manifest meta-data, and
 * otherwise it uses MiPush directly. SDK calls run on Cordova's thread pool, and their results
 * arrive later in XinGePushReceiver or XiaoMiPushReceiver, which read the two static fields.
 */
package com.galdaza.plugins.xinge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.callback.PushCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.elreto.main.constant.PushNotifConstant;
import com.elreto.main.log.SmartLog;
import com.elreto.main.util.LightUpScreenUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Note:
 * 按厂商选择推送渠道：
 * 1. 小米，华为，魅族 -> 用信鸽 SDK（带小米和魅族的推送渠道）
 * 2. 其它 -> 用小米推送
 * 
 */
public class XinGePush extends CordovaPlugin
{
	/**
	 * Written on every register and read by XiaoMiPushReceiver for the "brand" it reports; null
	 * before the first register.
	 */
	public static String mobile_brand;
	public static String LOG_TAG = "XinGePush";
	/**
	 * XiaoMiPushReceiver sends events through this only when it is not null; each register or
	 * unregister call replaces it.
	 */
	public static CallbackContext pushCallbackContext = null;
	private Context mContext;

	/**
	 * Result listener for the OPPO registration in registerPushForOPPO; every callback only logs,
	 * and code 0 counts as success.
	 */
	private PushCallback mOPPOPushCallback = new PushAdapter() {
		/**
		 * 注册结果回调
		 */
		@Override
		public void onRegister(int code, String msg) {
			if (code == 0) {
				SmartLog.logi(LOG_TAG, "注册成功, registerId: " + msg);
			} else {
				SmartLog.logi(LOG_TAG, "注册失败, code = " + code + ", msg = " + msg);
			}
		}

		/**
		 * 反注册结果回调
		 */
		@Override
		public void onUnRegister(int code) {
			if (code == 0) {
				SmartLog.logi(LOG_TAG, "注销成功, code = " + code);
			} else {
				SmartLog.logi(LOG_TAG, "注销失败, code = " + code);
			}
		}

		/**
		 * Push状态回调
		 * 
		 * @param code
		 *            ,0:success others:fail
		 * @param status
		 */
		@Override
		public void onGetPushStatus(int code, int status) {
			if (code == 0 && status == 0) {
				SmartLog.logi(LOG_TAG, "Push状态正常, code = " + code + ", status = " + status);
			} else {
				SmartLog.logi(LOG_TAG, "Push状态异常, code = " + code + ", status = " + status);
			}
		}

		/**
		 * 通知状态回调
		 * 
		 * @param code
		 *            ,0:success others:fail
		 * @param status
		 */
		@Override
		public void onGetNotificationStatus(int code, int status) {
			if (code == 0 && status == 0) {
				SmartLog.logi(LOG_TAG, "通知状态正常, code = " + code + ", status = " + status);
			} else {
				SmartLog.logi(LOG_TAG, "通知状态异常, code = " + code + ", status = " + status);
			}
		}

		/**
		 * 设置推送时间结果回调
		 * 
		 * @param code
		 *            , 0:success others:fail
		 * @param message
		 */
		@Override
		public void onSetPushTime(int code, String message) {
			SmartLog.logi(LOG_TAG, "code = " + code + ", result: " + message);
		}
	};

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView)
	{
		super.initialize(cordova, webView);
		// The activity is the context for every SDK call and for LightUpScreenUtil, which the
		// receivers use to wake the screen.
		this.mContext = cordova.getActivity();
		LightUpScreenUtil.init(this.mContext);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		boolean ret = false;

		if ("register".equalsIgnoreCase(action))
		{
			pushCallbackContext = callbackContext;
			mobile_brand = Build.MANUFACTURER;

			if (mobile_brand.equalsIgnoreCase(PushNotifConstant.MobileBrand.XIAOMI.brand) 
					|| mobile_brand.equalsIgnoreCase(PushNotifConstant.MobileBrand.HUAWEI.brand)
					|| mobile_brand.equalsIgnoreCase(PushNotifConstant.MobileBrand.MEIZU.brand))
			{
				registerPushForXinGe();
			}
			else
			{
				// Any other manufacturer is reported as "Xiaomi", the brand XiaoMiPushReceiver
				// then puts in its onbind event.
				mobile_brand = "Xiaomi";
				registerPushForXiaoMi();
			}

			// Returns at once; the registration outcome arrives later through the receivers.
			ret = true;
		}
		else if ("unregister".equalsIgnoreCase(action))
		{
			pushCallbackContext = callbackContext;
			// NO_RESULT with keepCallback leaves the JavaScript callback pending, so later events
			// can still be delivered through it.
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
			
			cordova.getThreadPool().execute(new Runnable()
			{
				public void run()
				{
					// Unregisters from XG; the result goes to
					// XinGePushReceiver.onUnregisterResult, which only logs it.
					XGPushManager.unregisterPush(mContext);
				}
			});
			
			ret = true;
		}
		
		// False for any other action, which Cordova reports to JavaScript as an invalid action.
		return ret;
	}

	/**
	 * Reads the OPPO key and secret from manifest meta-data. When both are non-empty it registers
	 * with OPPO push on the thread pool; otherwise it falls back to MiPush.
	 */
	private void registerPushForOPPO()
	{
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			final String mOPPOPushAppKey = appInfo.metaData.getString("com.oppopush.client.appkey");
			final String mOPPOPushAppSecret= appInfo.metaData.getString("com.oppopush.client.appsecret");
			
			SmartLog.logi(LOG_TAG, "AppKey: "+ mOPPOPushAppKey);
			
			if(!mOPPOPushAppKey.isEmpty() && !mOPPOPushAppSecret.isEmpty()){
				SmartLog.logi(LOG_TAG, "Configured...");
				
				cordova.getThreadPool().execute(new Runnable()
				{
					public void run()
					{
						PushManager.getInstance().register(mContext, mOPPOPushAppKey, mOPPOPushAppSecret, mOPPOPushCallback);
					}
				});
			}else{
				SmartLog.logi(LOG_TAG, "Not configured...");
				registerPushForXiaoMi();
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	private void registerPushForXiaoMi()
	{
		try {
			// The lookup of this app's own package fails only if the name is unknown; the trace is
			// then printed and nothing is registered.
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			final String mMiPushAppId = appInfo.metaData.getString("com.mipush.client.appid");
			final String mMiPushAppKey= appInfo.metaData.getString("com.mipush.client.appkey");
			
			cordova.getThreadPool().execute(new Runnable()
			{
				public void run()
				{
					// The outcome is delivered to XiaoMiPushReceiver.onReceiveRegisterResult.
					MiPushClient.registerPush(mContext, mMiPushAppId, mMiPushAppKey);
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	private void registerPushForXinGe()
	{
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			// 关闭logcat输出
			XGPushConfig.enableDebug(mContext, false);
			String mMiPushAppId = appInfo.metaData.getString("com.mipush.client.appid");
			String mMiPushAppKey = appInfo.metaData.getString("com.mipush.client.appkey");
			// The vendor keys and the switch to other channels are set first, so the registration
			// below runs with them.
			XGPushConfig.setMiPushAppId(mContext, mMiPushAppId);
			XGPushConfig.setMiPushAppKey(mContext,  mMiPushAppKey);
			
			String mMzPushAppId = appInfo.metaData.getString("com.mzpush.client.appid");
			String mMzPushAppKey = appInfo.metaData.getString("com.mzpush.client.appkey");
			XGPushConfig.setMzPushAppId(mContext, mMzPushAppId);
			XGPushConfig.setMzPushAppKey(mContext, mMzPushAppKey);
			
			//开启转移到第三方推送的开关
			XGPushConfig.enableOtherPush(mContext, true);
			
			cordova.getThreadPool().execute(new Runnable()
			{
				public void run()
				{
					// The result is delivered to XinGePushReceiver.onRegisterResult.
					XGPushManager.registerPush(mContext);
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
}
