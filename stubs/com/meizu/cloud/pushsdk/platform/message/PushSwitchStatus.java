// Stand-in for the Meizu push SDK's PushSwitchStatus (only the type is used).
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
}
