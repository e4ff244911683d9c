/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * RequestParams, the parameters of one HttpUtils.send.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query-string parameters go on the URL (any method). Body parameters go in the body of a POST:
 * url-encoded, or multipart/form-data as soon as a File is among them.
 */
public class RequestParams {

    final List<String[]> queryStringParams = new ArrayList<String[]>();
    final List<String[]> bodyParams = new ArrayList<String[]>();
    final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String key, File file) {
        fileParams.put(key, file);
    }
}
