/*
 * Sends POST over HTTPS but replaces DefaultApiRequest's host with a different one, targeting an
 * .ashx path; putParam values form the body.
 */
package app.net.request.api;

import app.net.request2.DefaultApiRequest;

import com.beldevo.client.vip.http.request.HttpMethod;

public class VipOrderCreateAliPayRequest extends DefaultApiRequest {

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getHost() {
        return "www.store.example";
    }

    @Override
    public String getPath() {
        return "/Store_zfb/VIP_Order_CreateAliPay.ashx";
    }
}
