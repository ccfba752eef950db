/*
 * Turns MiPush SDK callbacks into JSON events for the Cordova callback that XinGePush stores when
 * JavaScript calls register. A successful registration gives an "onbind" event with the token and
 * XinGePush.mobile_brand. Pass-through messages, notification arrivals and notification clicks go
 * through proceedMessage, which wakes the screen, may open an activity named by the payload, and
 * then emits an event whose "type" names the callback. Events reach JavaScript only once XinGePush
 * has set pushCallbackContext; until then they are logged and dropped.
 */
package com.galdaza.plugins.xinge;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elreto.main.call.CameraPlayerCall;
import com.elreto.main.call.CameraPlayerEnter;
import com.elreto.main.log.SmartLog;
import com.elreto.main.util.LightUpScreenUtil;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiPushReceiver extends PushMessageReceiver
{
	private static final String LOG_TAG = XiaoMiPushReceiver.class.getSimpleName();

	// Type of Callback State
	private enum CB_TYPE
	{
		/**
		 * Each constant is put into an event's "type" field, so these names are the event names
		 * JavaScript receives.
		 */
		onbind, onmessage, onnotificationmessageclicked, onnotificationarrived
	}
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message)
	{
		String command = message.getCommand();
		
		if (MiPushClient.COMMAND_REGISTER.equals(command))
		{
			if (message.getResultCode() == ErrorCode.SUCCESS)
			{
				
			}
			else
			{

			}
		}
		else if (MiPushClient.COMMAND_SET_ALIAS.equals(command))
		{
			if (message.getResultCode() == ErrorCode.SUCCESS)
			{

			}
			else
			{

			}
		}
		else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command))
		{
			if (message.getResultCode() == ErrorCode.SUCCESS)
			{

			}
			else
			{

			}
		}
		else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command))
		{
			if (message.getResultCode() == ErrorCode.SUCCESS)
			{

			}
			else
			{

			}
		}
		else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command))
		{
			if (message.getResultCode() == ErrorCode.SUCCESS)
			{

			}
			else
			{

			}
		}
		// Whatever the command and result code, the outcome of this method is only this debug log;
		// no event is sent.
		SmartLog.logd(LOG_TAG,"XiaoMi#onCommandResult with Message: "+ message.toString());
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message)
	{
		String command = message.getCommand();
		if (MiPushClient.COMMAND_REGISTER.equals(command))
		{
			if (message.getResultCode() == ErrorCode.SUCCESS)
			{

			}
			else
			{
				return;
			}
		}
		try
		{
			JSONObject jsonObject = new JSONObject();
			
			// For "onbind", "data" holds the MiPush registration id and the brand
			JSONObject data = new JSONObject();
			// The first command argument is taken as the token. A failed registration carries no
			// arguments and returns above without an event.
			this.setStringData(data, "token", message.getCommandArguments().get(0));
			// XinGePush sets this on register and overwrites it with "Xiaomi" on its MiPush path,
			// so that is the brand reported whatever the real manufacturer.
			this.setStringData(data, "brand", XinGePush.mobile_brand);
			jsonObject.put("data", data);
			jsonObject.put("type", CB_TYPE.onbind);

			sendPushData(jsonObject);
		}
		catch (JSONException e)
		{
			// A JSON failure is only logged, so JavaScript receives no onbind event.
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}
	
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message)
	{
		SmartLog.logd(LOG_TAG,"XiaoMi#onReceivePassThroughMessage with Message: "+ message.toString());
		proceedMessage(context, message, CB_TYPE.onmessage);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message)
	{
		SmartLog.logd(LOG_TAG,"XiaoMi#onNotificationMessageClicked with Message: "+ message.toString());
		proceedMessage(context, message, CB_TYPE.onnotificationmessageclicked);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message)
	{
		SmartLog.logd(LOG_TAG,"XiaoMi#onNotificationMessageArrived with Message: "+ message.toString());
		proceedMessage(context, message, CB_TYPE.onnotificationarrived);
	}
	
	private void proceedMessage(Context context, MiPushMessage message, CB_TYPE type){
		// The screen is woken before parsing, so it lights even when the content is not JSON and
		// no event follows.
		LightUpScreenUtil.wakeUpAndUnlock();
		
		// 跳转到推送界面
		JSONObject data = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject msgObj = new JSONObject(message.getContent());
			// An activity opens only when "message" and "page" are both present and non-null. A
			// click opens CameraPlayerEnter with the page alone, while arrival and pass-through
			// open CameraPlayerCall with both values; e.g. {"message":"hi","page":"p1"} clicked
			// starts CameraPlayerEnter with "p1".
			if(msgObj != null && !msgObj.isNull("message") && !msgObj.isNull("page")){
				
				if(type == CB_TYPE.onnotificationmessageclicked){
					String page = msgObj.getString("page");
					bringToFront(context, page);
				}else{
					String msg = msgObj.getString("message");
					String page = msgObj.getString("page");
					bringToFront(context, msg, page);
				}
			}

			// Only pass-through events carry "id", and getString throws when it is missing, so
			// such a message sends no event although an activity may already be open. Click and
			// arrival events keep an empty "data".
			if(type == CB_TYPE.onmessage){
				this.setStringData(data, "id", msgObj.getString("id"));
			}
			
			jsonObject.put("data", data);
			jsonObject.put("type", type);
			

			sendPushData(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delivers one event to the stored Cordova callback; with no callback stored, the event is
	 * only logged.
	 */
	private void sendPushData(JSONObject jsonObject){
		SmartLog.logd(LOG_TAG, "XiaoMiPushReceiver#sendPushData: "+ (jsonObject != null ? jsonObject.toString() : "null"));

		// 将数据传给Cordova
		if (XinGePush.pushCallbackContext != null)
		{
			PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);
			// Keeping the callback lets the same JavaScript callback receive every later push
			// event instead of being released after the first result.
			result.setKeepCallback(true);
			XinGePush.pushCallbackContext.sendPluginResult(result);
		}
	}
	
	/**
	 * Null or empty values leave the key out of the event rather than storing an empty string.
	 */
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
		// A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed for
		// startActivity from here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Used only for notification clicks; the target activity receives the page but no message.
	 */
	private void bringToFront(Context context, String page){
		Intent intent = new Intent();
		intent.putExtra("page", page);
		intent.setClass(context, CameraPlayerEnter.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
