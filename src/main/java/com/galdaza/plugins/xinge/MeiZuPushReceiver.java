/*
 * Bridges Meizu push SDK callbacks to the Cordova JavaScript callback held in
 * XinGePush.pushCallbackContext. onRegisterStatus reports the push id as an onbind event.
 * Pass-through messages and notification arrival and click events pass their custom JSON to
 * proceedMessage, which may open an activity and then reports the event type. Registration-result,
 * tag, alias and switch callbacks are left empty, and the other status callbacks only log. Nothing
 * reaches JavaScript until the plugin has set pushCallbackContext.
 */
package com.galdaza.plugins.xinge;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.elreto.main.call.CameraPlayerCall;
import com.elreto.main.call.CameraPlayerEnter;
import com.elreto.main.log.SmartLog;
import com.elreto.main.util.LightUpScreenUtil;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class MeiZuPushReceiver extends MzPushMessageReceiver {

	private static final String LOG_TAG = MeiZuPushReceiver.class.getSimpleName();
	
    /**
     * The push id is taken from onRegisterStatus instead, so this callback does nothing.
     */
    @Override
    public void onRegister(Context context, String pushId) {
    	//注册结果回调，未处理
    }
    
    @Override
    public void onMessage(Context context, String message) {
    	//应用进程推送的自定义的消息内容
    	SmartLog.logi(LOG_TAG, "MeiZu#onMessage with message: " + message);
    }
    
    @Override
    public void onMessage(Context context, String message, String platformExtra) {
    	//透传消息的内容，platformExtra为附加内容
    	SmartLog.logi(LOG_TAG, "MeiZu#onMessage with message: " + message + ", Extra: " + platformExtra);
		// Only the message body is processed; platformExtra is logged and then discarded.
		proceedMessage(context, message, CB_TYPE.onmessage);
    }

    @Override
    public void onUnRegister(Context context, boolean result) {
    	//反注册结果回调，未处理
    }
    
    @Override
    public void onPushStatus(Context context, PushSwitchStatus status) {
    	//通知栏和透传消息开关状态回调，未处理
    }

    /**
     * Reports the registered push id and the device brand as onbind; setStringData leaves out a
     * null or empty id or brand.
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    	//注册成功后返回push id，上报给回调
    	try {
			JSONObject jsonObject = new JSONObject();
			JSONObject data = new JSONObject();

			setStringData(data, "token", registerStatus.getPushId());
			setStringData(data, "brand", XinGePush.mobile_brand);

			jsonObject.put("data", data);
			jsonObject.put("type", CB_TYPE.onbind);

			sendPushData(jsonObject);
		} catch (JSONException e) {
			SmartLog.loge(LOG_TAG, e.getMessage());
		}
    	// Runs after the JSON step, even if building the JSON threw.
    	SmartLog.logi(LOG_TAG, "MeiZu#onRegisterStatus " + registerStatus.getPushId());
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    	//反注册状态回调
    	SmartLog.logi(LOG_TAG, "MeiZu#onUnRegisterStatus " + unRegisterStatus);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    	//标签状态回调，未处理
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    	//别名状态回调，未处理
    }
    
    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        SmartLog.logi(LOG_TAG, "MeiZu#onNotificationArrived " + mzPushMessage.toString());
        // The self-defined content string is the JSON that proceedMessage parses; when it is null
        // or empty, only the screen wake-up happens.
        proceedMessage(context, mzPushMessage.getSelfDefineContentString(), CB_TYPE.onnotificationarrived);
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    	SmartLog.logi(LOG_TAG, "MeiZu#onNotificationClicked " + mzPushMessage.toString());
    	proceedMessage(context, mzPushMessage.getSelfDefineContentString(), CB_TYPE.onnotificationmessageclicked);
    }

    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
    	SmartLog.logi(LOG_TAG, "MeiZu#onNotificationDeleted " + mzPushMessage.toString());
    }
    
    /**
     * Wakes the screen first, even for null or empty messages, which are otherwise ignored with no
     * callback. The message must be a JSON object string.
     */
    private void proceedMessage(Context context, String msg, CB_TYPE type) {
		LightUpScreenUtil.wakeUpAndUnlock();
		
    	JSONObject data = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		
		if(msg != null && msg.length() != 0) {
			try {
				JSONObject obj = new JSONObject(msg);
				
				// Both "message" and "page" must be present and non-null for any activity to open.
				if(!obj.isNull("message") && !obj.isNull("page")) {
					// A click opens CameraPlayerEnter with the page only. Arrival and pass-through
					// messages open CameraPlayerCall with both the message text and the page.
					if(type == CB_TYPE.onnotificationmessageclicked) {
						String page = obj.getString("page");
						
						bringToFront(context, page);
					} else {
						msg = obj.getString("message");
						String page = obj.getString("page");
						
						bringToFront(context, msg, page);
					}
				}
				
				// Pass-through messages must carry "id"; if it is missing, getString throws and no
				// callback is sent, although the activity has already been started. For example,
				// {"id":"3","message":"m","page":"p"} sends
				// {"data":{"id":"3"},"type":"onmessage"}.
				if(type == CB_TYPE.onmessage) {
					setStringData(data, "id", obj.getString("id"));
				}
				
				// Notification events are sent with an empty data object; only the type tells them
				// apart.
				jsonObject.put("data", data);
				jsonObject.put("type", type);
				
				sendPushData(jsonObject);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	
	private void sendPushData(JSONObject jsonObject) {
		SmartLog.logi(LOG_TAG, "MeiZu#sendPushData: " + ((jsonObject != null) ? jsonObject.toString() : "null"));
		// When no JavaScript callback is registered, the event is logged and dropped.
		if(XinGePush.pushCallbackContext != null) {
			PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);
			// Keeping the callback open lets the same JavaScript callback receive every later
			// event.
			result.setKeepCallback(true);
			XinGePush.pushCallbackContext.sendPluginResult(result);
		}
	}
	
	/**
	 * Skips null and empty values so that no empty string is sent for that key.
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
		// Needed because a receiver context is not an Activity, and Android requires a new task
		// for startActivity from it.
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
	 * Constant names become the "type" string that JavaScript receives; they match the Huawei
	 * receiver's set.
	 */
	private enum CB_TYPE {
		onbind, onmessage, onnotificationmessageclicked, onnotificationarrived
	}
}
