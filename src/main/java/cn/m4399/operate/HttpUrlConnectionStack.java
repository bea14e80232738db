/*
 * Sends a request over HttpURLConnection and wraps the reply as an Apache HttpResponse. execute
 * stores the body map in the inherited params field, opens and configures a connection, copies the
 * caller's headers onto it, and always issues a POST whose bytes come from the inherited getBody
 * and getContentType. It then reads the status, builds a response whose entity streams from the
 * connection, and adds one header per named field.
 */
package cn.m4399.operate;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * An HttpStack implementation that uses HttpURLConnection as the underlying transport.
 */
public class HttpUrlConnectionStack extends BaseHttpStack {

    @Override
    public HttpResponse execute(String url, Map<String, String> headers, Map<String, String> body) throws IOException {
        // The map goes into the inherited params field before configurePost runs, so it is already
        // in place when writeBody asks the base class for the body bytes.
        this.params = body;
        // Headers are copied into a fresh map before iterating; a null headers map makes putAll
        // throw NullPointerException before any connection is opened.
        Map<String, String> headerCopy = new HashMap();
        headerCopy.putAll(headers);
        final HttpURLConnection connection = createConnection(new URL(url));

        for (final String key : headerCopy.keySet()) {
            connection.addRequestProperty(key, headerCopy.get(key));
        }
        // The method and body must be set before getResponseCode, because that call sends the
        // request and nothing about the request can change afterwards.
        configurePost(connection);

        // The status line is always labelled HTTP/1.1, whatever protocol the server actually
        // answered with.
        final ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
        // HttpURLConnection reports -1 when the reply is not valid HTTP; this is turned into an
        // IOException instead of a status line with code -1.
        if (connection.getResponseCode() == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        final BasicStatusLine responseStatus = new BasicStatusLine(protocolVersion, connection.getResponseCode(),
                connection.getResponseMessage());
        final BasicHttpResponse response = new BasicHttpResponse(responseStatus);
        // The entity wraps the live stream without reading it, so the caller must read and close
        // it.
        response.setEntity(readEntity(connection));

        for (final Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key, and skipping it leaves
            // only named headers.
            if (header.getKey() != null) {
                // Only the first value in each header's list is kept, so a header sent twice
                // appears once.
                final BasicHeader h = new BasicHeader(header.getKey(), header.getValue().get(0));
                response.addHeader(h);
            }
        }
        return response;
    }

    /**
     * Opens an {@link HttpURLConnection} for the given URL.
     */
    protected HttpURLConnection openConnection(final URL url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        return connection;
    }

    /**
     * getInputStream throws for error statuses such as 404 or 500, so the error stream is used
     * instead and the caller can still read the error body; content length is -1 when the server
     * did not send one.
     */
    private static HttpEntity readEntity(final HttpURLConnection connection) {
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        } catch (final IOException ioe) {
            inputStream = connection.getErrorStream();
        }
        final BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(inputStream);
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        return entity;
    }

    private void configurePost(final HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("POST");
        writeBody(connection);
    }

    /**
     * Connect and read timeouts are both 8000 ms, so a slow server fails with an exception after 8
     * seconds at each stage.
     */
    private HttpURLConnection createConnection(final URL url) throws IOException {
        final HttpURLConnection connection = openConnection(url);
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    /**
     * When getBody returns null nothing is written, output stays disabled and no Content-Type is
     * added, so the POST goes without a body; closing the stream completes the body before the
     * response is read.
     */
    private void writeBody(final HttpURLConnection connection) throws IOException {
        final byte[] body = getBody();
        if (body != null) {
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type", getContentType());
            final DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
    }
}
