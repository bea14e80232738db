/*
 * Lazily builds one shared Apache DefaultHttpClient and keeps it for the life of the class. The
 * first getInstance call configures protocol, pool, timeout and redirect settings and tries to
 * build a thread-safe pooled connection manager over http and https; later calls return the same
 * holder. execute hands a request to that client and rethrows whatever it throws, unchanged.
 */
package cn.m4399.operate;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpClientHolder {
    /**
     * Stays null until the first getInstance call, then holds the one client used by every later
     * call.
     */
    static HttpClientHolder instance;
    final DefaultHttpClient client;

    /**
     * Fallback constructor: the client gets only the parameters and uses the library's default
     * connection manager.
     */
    private HttpClientHolder(HttpParams httpParams) {
        this.client = new DefaultHttpClient(httpParams);
    }

    private HttpClientHolder(ClientConnectionManager clientConnectionManager, HttpParams httpParams) {
        this.client = new DefaultHttpClient(clientConnectionManager, httpParams);
    }

    public static synchronized HttpClientHolder getInstance() {
        if (instance == null) {
            HttpParams basicHttpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(basicHttpParams, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setStaleCheckingEnabled(basicHttpParams, true);
            HttpProtocolParams.setUseExpectContinue(basicHttpParams, false);
            // Pool limits: at most 50 connections in all and 30 to any single route, and a request
            // waiting for a free pooled connection gives up after 1000 ms.
            ConnManagerParams.setMaxTotalConnections(basicHttpParams, 50);
            ConnManagerParams.setMaxConnectionsPerRoute(basicHttpParams, new ConnPerRouteBean(30));
            ConnManagerParams.setTimeout(basicHttpParams, 1000);
            // Connecting may take 20 s and each socket read 30 s, with a 16 KB socket buffer.
            HttpConnectionParams.setConnectionTimeout(basicHttpParams, 20000);
            HttpConnectionParams.setSoTimeout(basicHttpParams, 30000);
            HttpConnectionParams.setSocketBufferSize(basicHttpParams, 16384);
            HttpProtocolParams.setUseExpectContinue(basicHttpParams, false);
            HttpClientParams.setRedirecting(basicHttpParams, true);
            HttpClientParams.setAuthenticating(basicHttpParams, false);
            HttpProtocolParams.setUserAgent(basicHttpParams, "msp");
            try {
                SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
                // Strict verification rejects an https certificate whose names do not match the
                // requested host under the library's strict rules.
                socketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                Scheme scheme = new Scheme("https", socketFactory, 443);
                Scheme scheme2 = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(scheme);
                schemeRegistry.register(scheme2);
                // The thread-safe manager lets many threads share this one client, each borrowing
                // a pooled connection per request.
                instance = new HttpClientHolder(new ThreadSafeClientConnManager(basicHttpParams, schemeRegistry), basicHttpParams);
            } catch (Exception e) {
                // If any part of the scheme setup throws, the holder still gets a client, but
                // without the custom scheme registry or the pooled manager.
                instance = new HttpClientHolder(basicHttpParams);
            }
        }
        return instance;
    }

    /**
     * The caller must consume the response entity so that a pooled connection is released back to
     * the manager.
     */
    public final HttpResponse execute(HttpUriRequest httpUriRequest) throws Exception {
        try {
            return this.client.execute(httpUriRequest);
        } catch (Exception e) {
            throw e;
        }
    }
}
