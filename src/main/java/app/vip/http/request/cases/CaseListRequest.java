/*
 * Describes the case list request: a fixed GET method and a fixed server path, with params added
 * by VipApi.getCaseList.
 */
package app.vip.http.request.cases;

import app.net.request2.DefaultApiRequest;

import com.beldevo.client.vip.http.request.HttpMethod;

public class CaseListRequest extends DefaultApiRequest{

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        return "/api/beldevo/S_CaseList";
    }
}
