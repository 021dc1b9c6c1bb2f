// Stand-in for the Meizu push SDK SubTagsStatus: the result of a tag subscription.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
