/*
 * Bridges Huawei push events to a Cordova JavaScript callback. Token and event callbacks, and
 * pass-through messages routed through proceedMessage, are turned into objects of the form
 * {"data":{...},"type":name}, and sendPushData delivers them through the shared
 * XinGePush.pushCallbackContext. When a payload carries both "message" and "page", one of the
 * bringToFront overloads also opens a full-screen activity: CameraPlayerCall for pass-through
 * messages, CameraPlayerEnter for events. Nothing is delivered to JavaScript until the plugin has
 * set pushCallbackContext.
 */
package com.galdaza.plugins.xinge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.elreto.main.call.CameraPlayerCall;
import com.elreto.main.call.CameraPlayerEnter;
import com.elreto.main.log.SmartLog;
import com.elreto.main.util.LightUpScreenUtil;

import java.util.Iterator;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaWeiPushReceiver extends PushReceiver {
	
	private static final String LOG_TAG = HuaWeiPushReceiver.class.getSimpleName();
	
	/**
	* 获取当前通道华为推送服务连接的状态
	* @param context
	* @param pushState true  连接上华为推送服务
	* 				   false 链接断开华为推送服务
	*/
	@Override
	public void onPushState(Context context, boolean pushState) {
		SmartLog.logd(LOG_TAG, "HMS#onPushState State: " + pushState);
		super.onPushState(context, pushState);
	}

	/**
	* 获取到Token时回调
	* @param token  获取到的TokenID
	* @param extras 保留参数
	*/
	@Override
	public void onToken(Context context, String token, Bundle extras) {
		// The parent handler runs first, then the token and device brand are reported as an onbind
		// event; setStringData leaves out a null or empty token or brand rather than sending an
		// empty field.
		super.onToken(context, token, extras);

		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject data = new JSONObject();

			setStringData(data, "token", token);
			setStringData(data, "brand", XinGePush.mobile_brand);

			jsonObject.put("data", data);
			// The enum constant is stored as is, and the org.json serializer writes it out as its
			// name, for example "onbind".
			jsonObject.put("type", CB_TYPE.onbind);

			sendPushData(jsonObject);
		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
		SmartLog.logd(LOG_TAG, "HMS#onToken Token: " + token + ", Bundle: " + extras);
	}

	/**
	* 获取到Token时回调
	* @param token  获取到的TokenID
	*/
	@Override
	public void onToken(Context context, String token) {
		super.onToken(context, token);
		SmartLog.logd(LOG_TAG, "HMS#onToken Token: " + token);
	}

	/**
	* 接收透传消息的接口
	* @param msgByte  透传消息内容
	* @param extras   保留参数
	* @return boolean 消息是否被成功处理
	*/
	@Override
	public boolean onPushMsg(Context context, byte[] msgByte, Bundle extras) {
		SmartLog.logd(LOG_TAG, "HMS#onPushMsg Message: " + new String(msgByte) + ", Bundle: " + extras);
		// The payload is handled before the parent's result is returned, so the activity launch
		// and the JavaScript callback happen whatever the parent reports.
		proceedMessage(context, msgByte, CB_TYPE.onmessage);
		return super.onPushMsg(context, msgByte, extras);
	}

	/**
	* 接收透传消息的接口
	* @param msgByte    透传消息内容
	* @param msgString  附加信息
	*/
	@Override
	public void onPushMsg(Context context, byte[] msgByte, String msgString) {
		SmartLog.logd(LOG_TAG, "HMS#onPushMsg Message: " + new String(msgByte) + ", Info: " + msgString);
		super.onPushMsg(context, msgByte, msgString);
	}
	
	/**
	* 接收PushSDK事件回调
	* @param event  事件类型
	* @param extras 预留字段
	*/
	@Override
	public void onEvent(Context context, Event event, Bundle extras) {
		// Requires a non-null extras bundle. Its "pushMsg" string is read as a JSON array whose
		// elements are JSON object strings.
		super.onEvent(context, event, extras);
		
		JSONObject info = new JSONObject();
		JSONObject data = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			String msg = extras.getString("pushMsg");
			JSONArray jsonArr = new JSONArray(msg);
			// Every key of every element is merged into one flat object, so a key repeated in a
			// later element overwrites the earlier value. For example,
			// [{"page":"a"},{"message":"m","page":"b"}] yields page "b".
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = new JSONObject(jsonArr.getString(i));
				Iterator<String> sIterator = obj.keys();
			    while(sIterator.hasNext()) {
			         String key = sIterator.next();
			         String value = obj.getString(key);
			         info.put(key, value);
			    }
			}
			// The page-only overload is used here, so the merged "message" text is checked for
			// presence but not forwarded.
			if(!info.isNull("message") && !info.isNull("page")) {
				String page = info.getString("page");
				
				bringToFront(context, page);
			}
			// The click event is always reported with an empty data object; the merged fields are
			// not sent to JavaScript.
			jsonObject.put("data", data);
			jsonObject.put("type", CB_TYPE.onnotificationmessageclicked);

			sendPushData(jsonObject);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}        
	}
	
	/**
	 * Wakes the screen before any parsing, so this happens even for payloads that are later
	 * ignored. The bytes are decoded with the platform default charset.
	 */
	private void proceedMessage(Context context, byte[] msgByte, CB_TYPE type) {
		LightUpScreenUtil.wakeUpAndUnlock();
    	
		JSONObject data = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		
		String msg = new String(msgByte);
		
		try {
			JSONObject msgObj = new JSONObject(msg);

			// The outer object must have a "content" field whose string value is itself JSON.
			// Without that field nothing is launched or sent.
			if(!msgObj.isNull("content")) {
				String content = msgObj.getString("content");
				JSONObject obj = new JSONObject(content);

				if(!obj.isNull("message") && !obj.isNull("page")) {
					
					msg = obj.getString("message");
					String page = obj.getString("page");
					
					// The launch happens before "id" is read, so a payload that has message and
					// page but no id still opens the activity, but then throws and sends no
					// callback.
					bringToFront(context, msg, page);
				}
			
				// For pass-through messages "id" is mandatory; getString throws JSONException when
				// it is missing, which skips sendPushData. For example,
				// {"content":"{\"id\":\"7\",\"message\":\"hi\",\"page\":\"p\"}"} sends
				// {"data":{"id":"7"},"type":"onmessage"}.
				if(type == CB_TYPE.onmessage) {
					setStringData(data, "id", obj.getString("id"));
				}
				
				jsonObject.put("data", data);
				jsonObject.put("type", type);
				sendPushData(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	private void sendPushData(JSONObject jsonObject) {
		SmartLog.logd(LOG_TAG, "HuaWeiPushReceiver#sendPushData: " + ((jsonObject != null) ? jsonObject.toString() : "null"));
		// When no JavaScript callback is registered, the result is logged and dropped, not queued.
		if (XinGePush.pushCallbackContext != null) {
			PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);
			// Keeping the callback open lets the same JavaScript callback receive every later push
			// event, not just this one.
			result.setKeepCallback(true);
			XinGePush.pushCallbackContext.sendPluginResult(result);
		}
	}
	
	/**
	 * Skips null and empty values so that the JSON sent to JavaScript never holds an empty string
	 * for that key.
	 */
	private void setStringData(JSONObject jsonObject, String name, String value) throws JSONException {
		if(value != null && !"".equals(value)) {
			jsonObject.put(name, value);
		}
	}
	
	private void bringToFront(Context context, String msg, String page) {
		Intent intent = new Intent();
		
		intent.putExtra("message", msg);
		intent.putExtra("page", page);
		
		intent.setClass(context, CameraPlayerCall.class);
		// A broadcast receiver context is not an Activity, so Android requires
		// FLAG_ACTIVITY_NEW_TASK for startActivity from here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(intent);
	}
	
	private void bringToFront(Context context, String page) {
		Intent intent = new Intent();
		
		intent.putExtra("page", page);
		
		intent.setClass(context, CameraPlayerEnter.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(intent);
	}
	
	/**
	 * Constant names become the "type" string that JavaScript receives.
	 */
	private enum CB_TYPE {
		onbind, onmessage, onnotificationmessageclicked, onnotificationarrived
	}
}
