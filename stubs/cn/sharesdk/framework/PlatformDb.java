// Stand-in for ShareSDK (MobTech): the signed-in account data of one platform, kept in memory.
// The icon URL is empty unless set with put("icon", url).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    private final String platformName;
    private final Map<String, String> values = new HashMap<String, String>();

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getPlatformNname() {
        return platformName;
    }

    public String getToken() {
        return values.get("token");
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String getUserName() {
        return values.get("nickname");
    }

    public String getUserIcon() {
        return values.get("icon");
    }

    boolean isValid() {
        return getToken() != null && getUserId() != null;
    }
}
