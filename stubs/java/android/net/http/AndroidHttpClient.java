/*
 * Stand-in for Android's legacy android.net.http.AndroidHttpClient (in the platform's
 * org.apache.http.legacy library, absent from the Android jar used here): only the factory the
 * SDK calls, giving an Apache HttpClient with the user agent.
 */
package android.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class AndroidHttpClient {

    public static HttpClient newInstance(String userAgent) {
        return HttpClientBuilder.create().setUserAgent(userAgent).build();
    }
}
