/*
 * Fixes POST for this endpoint path on the default HTTPS host, so putParam values travel as a form
 * body, not the URL.
 */
package app.net.request.api;

import app.net.request2.DefaultApiRequest;

import com.beldevo.client.vip.http.request.HttpMethod;

public class VipUserBindMobileSendSmsRequest extends DefaultApiRequest {

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPath() {
        return "/api/store/VIP_User_BindMobile_SendSMS";
    }
}
