/*
 * Turns the JSON reply of an update check into a CheckResult, trusting the reply's "update" flag
 * instead of comparing version codes. mVersionCode is never consulted and no version code is
 * copied into the result. doCheck gives 3 for the "cancel" text, 1 when the flag is true, and 0
 * otherwise, parse failures included.
 */
package com.pelvelix.upgrader;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCheckObserver extends HttpUpdateObserver {

    public ServerCheckObserver(Context context, String currentName, int currentCode, String channel, String checkUrl, boolean showDialog) {
        super(context, currentName, currentCode, channel, checkUrl, showDialog);
    }

    @Override
    public CheckResult doCheck(String result) {
        CheckResult resultData = new CheckResult();
        if ("cancel".equals(result)) { // 用户已取消
            resultData.setCheckResult(3);
        } else {
            try {
                JSONObject response = new JSONObject(result);
                if (response.optInt("code") == 0) {
                    JSONObject data = response.optJSONObject("data");
                    // The null check runs first, so a success reply without "data" falls to result
                    // 0 instead of throwing.
                    boolean update = data != null && data.optBoolean("update", false);
                    if (update) {
                        resultData.setCheckResult(1);
                        resultData.setVersionName(data.optString("version", ""));
                        resultData.setVersionInfo(data.optString("explain", ""));
                        // Here the force value is only a 1/0 flag, not a version code as in
                        // ClientCheckObserver. Its meaning therefore differs between the two
                        // observers.
                        resultData.setForceVersion(data.optBoolean("forcibly", false) ?
                                1 : 0);
                        JSONArray tempArray = data.optJSONArray("urls");
                        // The array stays null when "urls" is absent; otherwise it holds one
                        // string per array element.
                        String urls[] = null;
                        if (tempArray != null) {
                            urls = new String[tempArray.length()];
                            for (int i = 0; i < tempArray.length(); i++) {
                                urls[i] = tempArray.optString(i);
                            }
                        }
                        resultData.setUrl(urls);
                        resultData.setAppName(data.optString("name"));
                        resultData.setPublicTime(data.optLong("publicTime"));
                        resultData.setApkSize(data.has("size") ? data.optInt("size", 0) : 0);
                    } else {
                        resultData.setCheckResult(0);
                    }
                } else {
                    resultData.setCheckResult(0);
                    // getString throws JSONException when "message" is missing, which reaches the
                    // catch and leaves the result at 0.
                    Log.e("ClientCheckObserver", response.getString("message"));
                }
            } catch (JSONException e) {
                // Malformed or empty text also ends as result 0.
                e.printStackTrace();
                resultData.setCheckResult(0);
            }
        }
        return resultData;
    }

}
