/*
 * Enumerates the two HTTP request verbs, GET and POST.
 */
package com.beldevo.client.vip.http.request;

public enum HttpMethod {

	GET,

	POST

}
