/*
 * Sends every request as a POST through one AndroidHttpClient, whatever method the caller
 * intended. The body comes from getBody and the content type from getContentType. The caller's
 * headers are copied on afterwards, and connect and read timeouts of 5 and 8 seconds are set on
 * each request.
 */
package cn.m4399.operate;

import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class VolleyHttpStack extends BaseHttpStack {

    /**
     * setHeader replaces any header of the same name, so a caller's Content-Type overrides the one
     * createPostRequest added.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        Iterator iterator = headers.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            httpRequest.setHeader(key, headers.get(key));
        }

    }

    private HttpUriRequest createPostRequest(String url, Map<String, String> headers) {
        HttpPost postRequest = new HttpPost(url);
        postRequest.addHeader("Content-Type", getContentType());
        attachBody(postRequest);
        return postRequest;
    }

    private void attachBody(HttpEntityEnclosingRequestBase request) {

        byte[] body = getBody();
        // A null body leaves the POST without an entity rather than failing.
        if (body != null) {
            request.setEntity(new ByteArrayEntity(body));
        }

    }

    @Override
    public HttpResponse execute(String url, Map<String, String> headers, Map<String, String> extra) throws IOException {
        // extra is stored in the inherited params field before the request and its body are built.
        this.params = extra;

        HttpUriRequest httpRequest = createPostRequest(url, headers);
        addHeaders(httpRequest, headers);

        HttpParams httpParams = httpRequest.getParams();
        // Timeouts are in milliseconds: 5000 to connect and 8000 between reads.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 8000);

        return this.httpClient.execute(httpRequest);
    }

    /**
     * One client per stack instance, created with the user-agent string "volley/0".
     */
    protected final HttpClient httpClient = AndroidHttpClient.newInstance("volley/0");
}
