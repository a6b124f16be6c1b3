/*
 * Request with no fields beyond the inherited transport settings.
 */
package com.mivevan.pelvelix.api.client.model.common;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

public class UserRankListRequest extends BaseServiceRequest {

    public UserRankListRequest() {
    }
}
