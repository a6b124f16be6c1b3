// Stand-in for the app's REST API server: one user account as the server keeps it.
package apiserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class User {
    public long uid;
    public String userName;
    public String password;
    public String payPassword;
    public String phoneNumber;
    public String no;
    public String nickName;
    public String name;
    public Integer gender;
    public String school;
    public String grade;
    public String clzss;
    public String avatarUrl;
    public int integral;
    /** yyyyMMdd of the last daily sign, null if never. */
    public String lastSignDay;

    /** The user as the app's UserInfo reads it (bean property names of api.infos.UserInfo). */
    public Map<String, Object> toInfo() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", uid);
        m.put("no", no);
        m.put("nickName", nickName);
        m.put("name", name);
        m.put("gender", gender);
        m.put("school", school);
        m.put("grade", grade);
        m.put("clzss", clzss);
        m.put("avatarUrl", avatarUrl);
        m.put("phoneNumber", phoneNumber);
        m.put("hasPayPassword", payPassword != null && !payPassword.isEmpty());
        return m;
    }

    /** The name shown to others: nick name, else real name, else user name. */
    public String displayName() {
        if (nickName != null && !nickName.isEmpty()) {
            return nickName;
        }
        if (name != null && !name.isEmpty()) {
            return name;
        }
        return userName;
    }
}
