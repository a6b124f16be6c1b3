/*
 * Field-free concrete subclass of BaseServiceRequest, carrying only the inherited transport
 * settings.
 */
package com.mivevan.pelvelix.api.client.model;

public class TuestServiceRequest extends BaseServiceRequest {
}
