/*
 * Checks ApiRequest.buildUrl with an anonymous subclass that fixes host and path and varies only
 * the method and scheme. For GET, putParam values end up in the query string. For POST, the URL is
 * left bare and the values stay in stringParams for the body.
 */
package app.net.request2;

import static org.junit.Assert.assertEquals;

import com.beldevo.client.vip.http.request.HttpMethod;

import org.junit.Test;

public class ApiRequestTest {

    private static ApiRequest request(HttpMethod method, boolean https) {
        return new ApiRequest() {
            public String getHost() { return "newapi.retailhub.example"; }
            public String getPath() { return "/api/Vip/NoticeCount"; }
            public HttpMethod getMethod() { return method; }
            public boolean isHttps() { return https; }
        };
    }

    @Test
    public void getPutsItsParametersInTheQuery() {
        // putParam returns the request, so it chains; the int 100001 appears in the URL as the
        // text "100001".
        ApiRequest get = request(HttpMethod.GET, true).putParam("userid", 100001);
        assertEquals("https://newapi.retailhub.example/api/Vip/NoticeCount?userid=100001", get.buildUrl());
        // With no parameters the URL has no trailing "?".
        assertEquals("https://newapi.retailhub.example/api/Vip/NoticeCount", request(HttpMethod.GET, true).buildUrl());
    }

    @Test
    public void postKeepsItsParametersForTheBody() {
        ApiRequest post = request(HttpMethod.POST, false).putParam("userid", "100001");
        assertEquals("http://newapi.retailhub.example/api/Vip/NoticeCount", post.buildUrl());
        // stringParams is read directly, which works only because the test sits in the same
        // package as ApiRequest.
        assertEquals("100001", post.stringParams.get("userid"));
    }
}
