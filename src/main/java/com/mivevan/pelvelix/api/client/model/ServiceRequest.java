/*
 * Field-free concrete subclass of BaseNeedAuthRequest, usable where no extra fields apply.
 */
package com.mivevan.pelvelix.api.client.model;

public class ServiceRequest extends BaseNeedAuthRequest {
}
