/*
 * Handles XG push SDK callbacks: registration, unregistration and tag results, text messages, and
 * shown and clicked notifications. Registration success and payload-bearing messages become JSON
 * events shaped like those of XiaoMiPushReceiver, but sendPushData here only writes them to the
 * debug log and never reaches the Cordova callback. Text messages and shown notifications go
 * through proceedMessage, which wakes the screen and opens CameraPlayerCall when the custom
 * content has both "message" and "page". Clicks and tag or unregister results are only logged.
 */
package com.galdaza.plugins.xinge;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.elreto.main.call.CameraPlayerCall;
import com.elreto.main.log.SmartLog;
import com.elreto.main.util.LightUpScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽推送服务
 */
public class XinGePushReceiver extends XGPushBaseReceiver
{
	private static final String LOG_TAG = XinGePushReceiver.class.getSimpleName();

	// Type of Callback State
	private enum CB_TYPE
	{
		/**
		 * Names put in an event's "type"; this class uses only onbind, onmessage and
		 * onnotificationarrived.
		 */
		onbind, onunregisterresult, onsettagresult, ondeletetagresult, onmessage, onnotifactionclickedresult, onnotificationarrived
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message)
	{
		if (context == null || message == null)
		{
			return;
		}

		try
		{
			if (errorCode == XGPushBaseReceiver.SUCCESS)
			{
				SmartLog.logd(LOG_TAG, "Register success with TOKEN: " + message.getToken());

				JSONObject jsonObject = new JSONObject();

				// For "onbind", "data" holds the XG registration info and the brand
				JSONObject data = new JSONObject();
				// setLongData drops an accessId of 0 and setStringData drops null or empty
				// strings, so those fields are left out of "data".
				this.setLongData(data, "accessId", message.getAccessId());
				this.setStringData(data, "deviceId", message.getDeviceId());
				this.setStringData(data, "token", message.getToken());
				// Unlike XiaoMiPushReceiver, the brand here is the real manufacturer, not
				// XinGePush.mobile_brand.
				this.setStringData(data, "brand", Build.MANUFACTURER);
				jsonObject.put("data", data);
				jsonObject.put("type", CB_TYPE.onbind);

				sendPushData(jsonObject);
			}
			else
			{
				SmartLog.logd(LOG_TAG, "Register fail with errorCode : " + errorCode);
			}
		}
		catch (JSONException e)
		{
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode)
	{
		if (context == null)
		{
			return;
		}

		if (errorCode == XGPushBaseReceiver.SUCCESS)
		{
			SmartLog.logd(LOG_TAG, "Unregister success");
		}
		else
		{
			SmartLog.logd(LOG_TAG, "Unregister fail");
		}
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName)
	{
		if (context == null)
		{
			return;
		}
		if (errorCode == XGPushBaseReceiver.SUCCESS)
		{
			SmartLog.logd(LOG_TAG,"TAG <"+tagName+"> set success");
		}
		else
		{
			SmartLog.logd(LOG_TAG,"TAG <"+ tagName +"> set failed with errorCode: "+ errorCode);
		}
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName)
	{
		if (context == null)
		{
			return;
		}
		if (errorCode == XGPushBaseReceiver.SUCCESS)
		{
			SmartLog.logd(LOG_TAG,"TAG <"+tagName+"> delete success");
		}
		else
		{
			SmartLog.logd(LOG_TAG,"TAG <"+ tagName +"> delete failed with errorCode: "+ errorCode);
		}
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message)
	{
		String text = "Received Message: " + message.toString();
		SmartLog.logd(LOG_TAG, text);
		String customContent = message.getCustomContent();
		
		// Custom content may be null or empty; proceedMessage then returns after waking the
		// screen.
		proceedMessage(context, customContent, CB_TYPE.onmessage);
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message)
	{
		if (context == null || message == null)
		{
			return;
		}
		// Click and delete actions are only logged; neither opens an activity nor builds an event.
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE)
		{
			// 通知在通知栏被点击
			SmartLog.logd(LOG_TAG, "Notification clicked to show : " + message);
		}
		else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE)
		{
			// 通知被清除
			SmartLog.logd(LOG_TAG, "Notification cleared out with message : " + message);
		}

		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0)
		{
			// 解析自定义键值，只记录日志
			try
			{
				JSONObject obj = new JSONObject(customContent);
				// Only a non-null "key" value is read and logged; content that is not JSON ends in
				// a printed stack trace.
				if (!obj.isNull("key"))
				{
					String value = obj.getString("key");
					SmartLog.logd(LOG_TAG, "Custom value is:" + value);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedResult)
	{
		if (context != null && notifiShowedResult != null)
		{
			String customContent = notifiShowedResult.getCustomContent();
			proceedMessage(context, customContent, CB_TYPE.onnotificationarrived);
			
			SmartLog.logd(LOG_TAG, "Notification showed with result: " + notifiShowedResult.toString());
		}
		/**
		 *  对应的json串格式应该类似如下格式
			{
				"message": "消息"，
				"page": "推送后打开的页面"
			}
		 */
	}

	private void proceedMessage(Context context, String info, CB_TYPE type){
		// The wake happens before the empty check, so a message with no custom content still
		// lights the screen.
		LightUpScreenUtil.wakeUpAndUnlock();
		
		// 跳转到推送界面
		JSONObject data = new JSONObject();
		JSONObject jsonObject = new JSONObject();

		if(info == null || info.length() == 0){
			return;
		}

		try {
			JSONObject obj = new JSONObject(info);
			// Example: {"message":"m","page":"p","id":"7"} starts CameraPlayerCall with "m" and
			// "p", then builds {"data":{"id":"7"},"type":...} for the given callback type.
			if(!obj.isNull("message") && !obj.isNull("page")){
				String msg = obj.getString("message");
				String page = obj.getString("page");
				bringToFront(context, msg, page);
			}
			
			// getString throws when "id" is missing, so such content produces no event, though the
			// activity above may already be open.
			this.setStringData(data, "id", obj.getString("id"));
			jsonObject.put("data", data);
			jsonObject.put("type", type);

			sendPushData(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Event delivery in this class ends at this log line; nothing is passed to Cordova.
	 */
	private void sendPushData(JSONObject jsonObject){
		SmartLog.logd(LOG_TAG, "XinGePushReceiver#sendPushData: "+ (jsonObject != null ? jsonObject.toString() : "null"));
	}

	private void setLongData(JSONObject jsonObject, String name, long value) throws JSONException
	{
		// Zero counts as no value and leaves the key out.
		if (value != 0)
		{
			jsonObject.put(name, value);
		}
	}

	private void setStringData(JSONObject jsonObject, String name, String value) throws JSONException
	{
		if (value != null && !"".equals(value))
		{
			jsonObject.put(name, value);
		}
	}
	
	private void bringToFront(Context context, String message, String page){
		Intent intent = new Intent();
		intent.putExtra("message", message);
		intent.putExtra("page", page);
		intent.setClass(context, CameraPlayerCall.class);
		// A receiver has no activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
		// CameraPlayerCall from here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
