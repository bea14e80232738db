/*
 * Holds a response body string, its header list and a success flag; only the body can be set
 * through this class, and the other two are read-only.
 */
package cn.m4399.operate;

import java.util.List;

import org.apache.http.Header;

public final class ResponseData {
    private String body;
    private List<Header> headers;
    private boolean success;

    public final String getBody() {
        return this.body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final List<Header> getHeaders() {
        return this.headers;
    }

    public final boolean isSuccess() {
        return this.success;
    }
}
