// Stand-in for Tencent XG push (XGPushClickedResult): the message whose notification was tapped.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
