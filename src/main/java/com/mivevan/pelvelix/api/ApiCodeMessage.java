package com.mivevan.pelvelix.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回码说明：ServiceResponse 没有 message 时按 code 取提示语.
 * Holds the codes that the client sets itself (DefaultApiService); the server sends its own message
 * with every other code.
 */
public class ApiCodeMessage {

    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put("0", "操作成功");
        MESSAGES.put("1", "系统繁忙，请稍后再试");
        MESSAGES.put("2", "登录已失效，请重新登录");
        MESSAGES.put("3", "当前网络不可用");
        MESSAGES.put("11", "数据解析失败");
        MESSAGES.put("17", "请求参数错误");
    }

    /**
     * 按返回码取提示语
     *
     * @param code 返回码
     * @return 提示语，未知返回码为“操作失败”
     */
    public static String getReturnInfo(String code) {
        String message = MESSAGES.get(code);
        return message != null ? message : "操作失败";
    }
}
