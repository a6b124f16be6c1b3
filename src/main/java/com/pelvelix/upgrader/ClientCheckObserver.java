/*
 * Turns the JSON text of an update check into a CheckResult, deciding on an update by comparing
 * the reply's versionCode with the inherited mVersionCode. doCheck gives 3 for the "cancel" text,
 * 1 when the reply's code is higher, and 0 for every other case, parse failures included.
 */
package com.pelvelix.upgrader;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientCheckObserver extends HttpUpdateObserver {

    public ClientCheckObserver(Context context, String currentName, int currentCode, String channel, String checkUrl, boolean showDialog) {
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
                // optInt reads a missing "code" as 0, so only an explicit nonzero code takes the
                // error branch.
                if (response.optInt("code") == 0) {
                    JSONObject data = response.optJSONObject("data");
                    // A success reply without a "data" object means no update.
                    if (data == null) {
                        resultData.setCheckResult(0);
                    } else {
                        // A missing versionCode reads as 0. With a current code of 5, a reply of 7
                        // gives result 1, while 5 or a missing value gives 0.
                        resultData.setVersionCode(data.optInt("versionCode", 0));
                        if (mVersionCode < resultData.getVersionCode()) {
                            resultData.setCheckResult(1);
                            resultData.setVersionName(data.optString("version", ""));
                            resultData.setVersionInfo(data.optString("explain", ""));
                            // The force value is the new version code itself, 7 in the example
                            // above, when "forcibly" is true, and 0 otherwise.
                            resultData.setForceVersion(data.optBoolean("forcibly", false) ?
                                    resultData.getVersionCode() : 0);
                            JSONArray tempArray = data.optJSONArray("urls");
                            // The array stays null when "urls" is absent or not an array;
                            // otherwise it holds one string per element.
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
                            // A missing or non-numeric size ends as 0.
                            resultData.setApkSize(data.has("size") ? data.optInt("size", 0) : 0);
                        } else {
                            resultData.setCheckResult(0);
                        }
                    }
                } else {
                    resultData.setCheckResult(0);
                    // getString throws JSONException when "message" is absent, which lands in the
                    // catch and still yields 0.
                    Log.e("ClientCheckObserver", response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resultData.setCheckResult(0);
            }
        }
        return resultData;
    }

}
