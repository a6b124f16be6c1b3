package com.mivevan.pelvelix.api.client;

/**
 * 服务请求接口对象
 * 指示子类，需要一个回参数类型
 *
 * @param <RESPONSE> 回参数类型
 */
public interface IServiceRequest<RESPONSE> {
}
