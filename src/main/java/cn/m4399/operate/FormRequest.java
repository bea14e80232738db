/*
 * Describes one HTTP request: URL, header list, raw body, content type (form-encoded by default),
 * string parameters and a force-refresh flag. Two requests count as the same when their URL, their
 * "id" parameter and their body bytes match. hashCode uses the URL and the id only, which still
 * agrees with equals.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public final class FormRequest extends BaseRequest {

    private String url;

    private ArrayList<Header> headers;

    private byte[] body;

    private String contentType;

    private Map<String, String> params;

    private boolean forceRefresh;


    public FormRequest(String url) {
        this.url = url;
        headers = new ArrayList<Header>();
        params = new HashMap<String, String>();
        contentType = "application/x-www-form-urlencoded";
    }

    public final String getUrl() {
        return url;
    }

    public final byte[] getBody() {
        return body;
    }

    public final void setBody(byte[] body) {
        this.body = body;
    }

    public final String getContentType() {
        return contentType;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final void addHeader(Header header) {
        headers.add(header);
    }

    /**
     * This returns the live list, so callers can change this request's headers through it.
     */
    public final ArrayList<Header> getHeaders() {
        return headers;
    }

    public final void addParam(String name, String value) {
        // params is set in the constructor. This check only re-creates the map if it was later
        // nulled.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put(name, value);
    }

    public final String getParam(String name) {
        return params == null ? null : params.get(name);
    }

    public final boolean isForceRefresh() {
        return forceRefresh;
    }

    public final void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final String toString() {
        // The body and parameters are left out of the text form.
        return String.format("Url : %s,HttpHeader: %s", new Object[]{
                url, headers
        });
    }

    @Override
    public final int hashCode() {
        // The hash combines the "id" parameter, when present, and the URL, in that order. For
        // example, URL "u" with no id gives 31 * 1 + "u".hashCode().
        int prime = 31;
        int result = 1;
        if ((params != null) && (params.containsKey("id"))) {
            result = prime * result + params.get("id").hashCode();
        }

        result = prime * result + (this.url == null ? 0 : this.url.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FormRequest other = (FormRequest) obj;
        // Bodies are compared by content, so two separate arrays with the same bytes are equal.
        // Headers, content type, other parameters and forceRefresh are not compared.
        if (this.body == null) {
            if (other.body != null) {
                return false;
            }
        } else if (!Arrays.equals(this.body, other.body)) {
            return false;
        }
        String thisId = getParam("id");
        String otherId = other.getParam("id");
        if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
            return false;
        }
        if (this.url == null) {
            if (other.url != null) {
                return false;
            }
        } else if (!this.url.equals(other.url)) {
            return false;
        }
        return true;
    }
}
