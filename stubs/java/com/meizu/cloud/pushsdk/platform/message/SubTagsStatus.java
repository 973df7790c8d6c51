// Stand-in for Meizu push's SubTagsStatus result (its contents are not read here).
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
