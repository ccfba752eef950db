// Stand-in for the Meizu push SDK's SubAliasStatus (only the type is used).
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
