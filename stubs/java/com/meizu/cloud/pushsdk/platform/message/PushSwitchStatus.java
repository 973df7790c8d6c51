// Stand-in for Meizu push's PushSwitchStatus result (its contents are not read here).
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
}
