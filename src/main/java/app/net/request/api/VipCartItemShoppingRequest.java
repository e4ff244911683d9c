/*
 * Fixes GET for this endpoint path; host and HTTPS come from DefaultApiRequest, and putParam
 * values become URL query parameters.
 */
package app.net.request.api;

import app.net.request2.DefaultApiRequest;

import com.beldevo.client.vip.http.request.HttpMethod;

public class VipCartItemShoppingRequest extends DefaultApiRequest {

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        return "/api/store/VIP_CartItem_Shopping";
    }
}
