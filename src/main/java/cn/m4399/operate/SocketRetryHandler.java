/*
 * Decides whether an Apache HttpClient request is retried after an IOException.
 */
package cn.m4399.operate;

import java.io.IOException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

public class SocketRetryHandler implements HttpRequestRetryHandler {
    @Override
    public boolean retryRequest(IOException exception, int executionCount,
                                HttpContext context) {
        // Once the execution count reaches 3, nothing is retried, whatever the exception.
        if (executionCount >= 3) {
            return false;
        } else if (exception instanceof NoHttpResponseException) {
            return true;
        } else if (exception instanceof SocketException
                || exception instanceof SSLException) {
            // Among socket and SSL errors, only those whose message mentions "Broken pipe" are
            // retried. Other messages, or none, fall through to false.
            if (exception.getMessage() != null
                    && exception.getMessage().contains("Broken pipe")) {
                return true;
            }
        }
        return false;
    }
}
