package com.mivevan.pelvelix.api.infos;

/**
 * 消息（/api/message/list）
 */
public class MessageInfo {
}
