/*
 * Settings for one HTTP call, read directly by HttpTask in the same package; a non-null body makes
 * HttpTask send a POST, otherwise it keeps the default method.
 */
package com.beldavel.LLActivity.util;

public class HttpRequest {

    final String url;
    byte[] postBody;
    String contentType;
    /**
     * Unset timeouts stay 0, which HttpURLConnection treats as waiting with no limit.
     */
    int connectTimeout;
    int readTimeout;

    public HttpRequest(String url) {
        this.url = url;
    }

    public void setPostBody(byte[] postBody) {
        this.postBody = postBody;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
