// Stand-in for the Meizu push SDK's SubTagsStatus (only the type is used).
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
