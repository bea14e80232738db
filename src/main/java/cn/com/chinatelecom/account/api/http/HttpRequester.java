/*
 * Sends a request to an endpoint over HTTP or HTTPS, reads a 200 response body as text, and
 * records every outcome through ReportManager under the caller's reqId. request passes through
 * dispatchRequest, which chooses httpsRequest or httpRequest by URL scheme. A 302 in either path
 * reads the Location header and goes back into dispatchRequest as GET or POST, as the response
 * headers decide, with a shared counter that caps the chain at ten hops. On HTTPS the host may be
 * replaced by an IP from IpProvider, while the Host header, certificate check and SNI keep the
 * original name, and a failure then sets ipRetry. httpGet is a separate GET path that follows at
 * most one redirect.
 */
package cn.com.chinatelecom.account.api.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtLogger;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.util.DeviceUtils;
import cn.com.chinatelecom.account.api.util.ErrorBuilder;
import cn.com.chinatelecom.account.api.util.NetUtils;
import cn.com.chinatelecom.account.api.util.ReportManager;
import cn.com.chinatelecom.account.api.util.ResponseParser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 用于请求接口并解析
 */
public class HttpRequester {

    /**
     * Tag used for every CtLogger call in this class.
     */
    private static final String TAG = "d";

    private static boolean isHttps(String mUrl) {
        return mUrl.startsWith("https");
    }

    /**
     * Public entry point. It always starts as a POST (method 1), even when postStringData is
     * empty, in which case no body is written. requestCount seeds the redirect counter, and a
     * non-zero value also triggers the pre-Lollipop mobile route request.
     */
    public static HttpResult request(Context context, String url, String postStringData, CtSetting setting,
                                     Network network, boolean isSign, int requestCount, String targetPage,
                                     String reqId, boolean needIpReplace, boolean ipRetry) {

        return dispatchRequest(context, url, postStringData, setting, network, isSign, requestCount,
                targetPage, reqId, 1, needIpReplace, ipRetry);
    }

    /**
     * needIpReplace and ipRetry reach only the HTTPS branch. A result from the plain HTTP path
     * therefore never has ipRetry set, and its host is never replaced.
     */
    private static HttpResult dispatchRequest(Context context, String url, String postStringData, CtSetting setting,
                                              Network network, boolean isSign, int requestCount, String targetPage,
                                              String reqId, int method, boolean needIpReplace, boolean ipRetry) {
        if (isHttps(url)) {
            return httpsRequest(context, url, postStringData, setting, network, isSign, requestCount,
                    targetPage, reqId, method, needIpReplace, ipRetry);
        } else {
            return httpRequest(context, url, postStringData, setting, network, isSign, requestCount,
                    targetPage, reqId, method);
        }
    }


    /**
     * 调用https协议接口
     */
    private static HttpResult httpsRequest(final Context context, String url, String postStringData,
                                           CtSetting setting, Network network, boolean isSign,
                                           int requestCount, String targetPage, String reqId, int method,
                                           boolean needIpReplace, boolean ipRetry) {

        // status, respCode and respMessage are written only on a 200. Every other path fills
        // content alone and leaves the rest at HttpResult's defaults.
        HttpResult result = new HttpResult();

        InputStream inputStream = null;
        BufferedReader reader = null;
        // True only when the URL host was swapped for an IP. It controls both the Host/SNI setup
        // below and whether a failure sets result.ipRetry.
        boolean needRetry = false;
        boolean isWifi;
        int connTimeOut;
        int readTimeOut;
        String ipAddress = null;
        try {
            isWifi = NetUtils.isWifi(context);
             connTimeOut = CtSetting.getConnTimeout(setting);
            readTimeOut = CtSetting.getReadTimeout(setting);
            ipAddress = IpProvider.getIp();
            // The API 17 lower bound matches SSLCertificateSocketFactory.setHostname, which
            // applySslConfig needs to send the original name as SNI once the URL holds an IP.
            if (needIpReplace && (ipAddress != null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // 用IP替换域名
                needRetry = true;
                url = url.replace(NetUtils.getHost(), ipAddress);
            }
            // A positive count means this call is a redirect hop, or the caller passed a non-zero
            // start. On pre-Lollipop mobile data the route to the target is then requested first.
            if (requestCount > 0 && !isWifi && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                HttpRequester.requestRouteToHost(context, url);
            }

            HttpsURLConnection connection;
            URL mUrl = new URL(url);
            // Network.openConnection binds the socket to that specific network. Without a Network,
            // or below API 21, the system default route is used.
            if (network != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                URLConnection urlConnection = network.openConnection(mUrl);
                connection = (HttpsURLConnection) urlConnection;
            } else {
                URLConnection urlConnection = mUrl.openConnection();
                connection = (HttpsURLConnection) urlConnection;
            }

            connection.setRequestProperty("accept", "*/*");
            // The URL now names an IP, so the Host header restores the original name for the
            // server. applySslConfig makes certificate checking and SNI use that name too.
            if (needRetry) {
                connection.addRequestProperty("Host", NetUtils.getHost());
                applySslConfig(connection, NetUtils.getHost());
            }

            // Method 0 means GET; any other value means POST with output enabled.
            if (method == 0) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
                // 设置是否向HttpURLConnection输出，post请求参数要放在http正文内，因此需要设为true 默认是false
                connection.setDoOutput(true);
                // 设置是否从httpUrlConnection读入,默认是true
                connection.setDoInput(true);
            }
            connection.setConnectTimeout(connTimeOut);
            connection.setReadTimeout(readTimeOut);
            connection.setUseCaches(false);

            // With automatic redirects off on pre-Lollipop mobile, every 302 reaches the manual
            // branch below. There the next hop runs with a positive count and so requests its
            // route again. Elsewhere HttpURLConnection follows redirects itself, apart from ones
            // it declines, such as a switch between http and https.
            if (!isWifi && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                connection.setInstanceFollowRedirects(false);
            }

            connection.addRequestProperty("Accept-Charset", "UTF-8");
            // reqId travels both as a header and as the ReportManager key, so all hops of one
            // request report to the same record.
            connection.addRequestProperty("reqId", reqId);
            connection.addRequestProperty("deviceId",DeviceUtils.getDeviceId(context));

            // 开始连接
            if (!TextUtils.isEmpty(postStringData)) {
                // 获取URLConnection对象对应的输出流
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));

                try {
                    // 发送请求参数
                    out.write(postStringData.getBytes("UTF-8"));
                    // flush输出流的缓冲
                    out.flush();
                } finally {
                    // 关闭输出流
                    out.close();
                }
            } else {
                // With no body, connect explicitly. In the body branch, getOutputStream opens the
                // connection implicitly.
                connection.connect();
            }
            // Sends the request if it has not been sent yet, then blocks until the status line
            // arrives or readTimeOut expires.
            int code = connection.getResponseCode();
            if (code == 200) {
                inputStream = connection.getInputStream();
                StringBuilder sb = new StringBuilder();
                String rLine = null;
                // The reader decodes with the platform default charset. The Accept-Charset header
                // does not control this.
                reader = new BufferedReader(new InputStreamReader(inputStream));
                while ((rLine = reader.readLine()) != null) {
                    // Each line loses its terminator and gains "\n", so "a\r\nb" becomes "a\nb\n",
                    // always with a trailing newline.
                    sb.append(rLine).append("\n");
                }
                // Status 0 means only that the transport returned 200. The service's own result
                // comes from ResponseParser into respCode and respMessage.
                result.status = 0;
                result.content = sb.toString();

                ReportManager.report(reqId, result.content, null);

                // A null from the parser leaves respCode and respMessage unset, and the reporter
                // status is left as it was.
                ResponseInfo responseInfo = ResponseParser.parse(context, connection, isSign);
                if (responseInfo != null) {
                    result.respMessage = responseInfo.message;
                    result.respCode = responseInfo.code;
                    ReportManager.getReporter(reqId).setStatus(responseInfo.status);
                }
            } else {
                if (code == 302) {
                    // Hops are allowed while the count is 0 to 9. A request starting at 0 can
                    // therefore follow ten redirects, and the eleventh 302 produces error 80001. A
                    // caller that starts above 0 gets fewer hops.
                    if (requestCount < 10) {
                        requestCount += 1;
                        String century = connection.getHeaderField("Location");
                        // 这个是通过header 解析数据
                        ResponseInfo responseInfo = ResponseParser.parseHeaders(connection);
                        // The status parsed from the 302 headers is recorded before following the
                        // redirect. A later hop may overwrite it.
                        ReportManager.getReporter(reqId).setStatus(responseInfo.status);
                        int method1;
                        // An empty methodFlag or "0" selects GET; any other value, for example
                        // "1", selects POST.
                        if (!TextUtils.isEmpty(responseInfo.methodFlag) && !responseInfo.methodFlag.equals("0")) {
                            // 使用post请求
                            method1 = 1;
                        } else {
                            // 使用get请求
                            method1 = 0;
                        }
                        CtLogger.log(TAG, "method : " + method1);
                        // The hop sends no body, uses "redirect" as its error label, and disables
                        // both IP replacement and the ipRetry flag, so a hop never sets ipRetry.
                        // Its result is returned directly as this call's result.
                        connection.disconnect();
                        return dispatchRequest(context, century, null, setting, network, isSign, requestCount,
                                "redirect", reqId, method1, false, false);

                    } else {
                        result.content = ErrorBuilder.build(
                                80001, "请求网络异常-" + "Redirect more than 10 times");
                        ReportManager.report(reqId, result.content, "Redirect more than 10 times");
                    }
                } else {
                    // Any code other than 200 or 302 becomes error 80002. For example, a 404
                    // produces "响应码错误-<targetPage>-code : 404".
                    result.content = ErrorBuilder.build(80002, "响应码错误-" + targetPage + "-" + "code : " + code);
                    String msg = "response code ：" + code;
                    ReportManager.report(reqId, result.content, msg);
                    CtLogger.log(TAG, msg);
                }
                connection.disconnect();

            }
        } catch (SocketTimeoutException e) {
            // ipRetry is set only when this attempt used an IP-replaced URL and was not itself
            // marked as an IP retry. The caller can then tell such a failure apart from others.
            // The same rule repeats in each catch below.
            if (!ipRetry && needRetry) {
                result.ipRetry = true;
            }
            result.content = ErrorBuilder.build(
                    80005, "Socket超时异常-" + targetPage + "-" + e.getMessage());
            String msg = "SocketTimeoutException : " + e.getMessage();
            ReportManager.report(reqId, result.content, msg);
            CtLogger.log(TAG, "SocketTimeoutException-" + targetPage + "-" + e.getMessage(), e);

        } catch (UnknownHostException e) {
            if (!ipRetry && needRetry) {
                result.ipRetry = true;
            }
            result.content = ErrorBuilder.build(
                    80006, "域名解析异常-" + targetPage + "-" + e.getMessage());
            String msg = "UnknownHostException : " + e.getMessage();
            ReportManager.report(reqId, result.content, msg);
            CtLogger.log(TAG, "UnknownHostException-" + targetPage + "-" + e.getMessage(), e);

        } catch (IOException e) {
            // Handles only IOExceptions not caught above, since SocketTimeoutException and
            // UnknownHostException both extend IOException and must be caught first. A
            // MalformedURLException from new URL also lands here with code 80007.
            if (!ipRetry && needRetry) {
                result.ipRetry = true;
            }
            result.content = ErrorBuilder.build(80007, "IO异常-" + targetPage + "-" + e.getMessage());
            String msg = "IOException : " + e.getMessage();
            ReportManager.report(reqId, result.content, msg);
            CtLogger.log(TAG, "IOException-" + targetPage + "-" + e.getMessage(), e);

        } catch (Throwable e) {
            // Catches runtime failures such as a failed cast or a null dereference. The content
            // uses e.toString(), so the exception class name appears in it.
            if (!ipRetry && needRetry) {
                result.ipRetry = true;
            }
            result.content = ErrorBuilder.build(
                    80001, "请求网络异常-" + targetPage + "-" + e.toString());
            String msg = "Throwable : " + e.getMessage();
            ReportManager.report(reqId, result.content, msg);
            CtLogger.log(TAG, "Throwable-" + targetPage + "-" + e.getMessage(), e);
        } finally {
            // The reader is closed first. The separate stream close also covers the case where the
            // stream opened but the reader was never built.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // On every non-200 path, content holds an ErrorBuilder string and status keeps
        // HttpResult's default.
        return result;
    }

    /**
     * 调用http协议接口
     */
    private static HttpResult httpRequest(final Context context, String url, String postStringData, CtSetting setting,
                                          Network network, boolean isSign, int redirectCount, String targetPage,
                                          String reqId, int method) {

        // Mirrors httpsRequest without IP replacement, Host/SNI handling or the ipRetry flag. Its
        // redirect counter is named redirectCount but plays the same role.
        HttpResult result = new HttpResult();

        InputStream inputStream = null;
        BufferedReader reader = null;
        boolean isWifi;
        int connTimeOut;
        int readTimeOut;
        try {

            isWifi = NetUtils.isWifi(context);
            connTimeOut = CtSetting.getConnTimeout(setting);
            readTimeOut = CtSetting.getReadTimeout(setting);
            // Same rule as the HTTPS path: redirected hops on pre-Lollipop mobile data request
            // their route first.
            if (redirectCount > 0 && !isWifi && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                HttpRequester.requestRouteToHost(context, url);
            }

            HttpURLConnection urlConnection = null;
            URL mUrl = new URL(url);
            if (network != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                URLConnection connection = network.openConnection(mUrl);
                urlConnection = (HttpURLConnection) connection;
            } else {
                URLConnection connection = mUrl.openConnection();
                urlConnection = (HttpURLConnection) connection;
            }

            urlConnection.setRequestProperty("accept", "*/*");

            if (method == 0) {
                urlConnection.setRequestMethod("GET");
            } else {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
            }
            urlConnection.setConnectTimeout(connTimeOut);
            urlConnection.setReadTimeout(readTimeOut);
            urlConnection.setUseCaches(false);

            // Disabling automatic redirects here sends every 302 through the manual branch, and so
            // through requestRouteToHost on the next hop.
            if (!isWifi && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                urlConnection.setInstanceFollowRedirects(false);
            }

            urlConnection.addRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.addRequestProperty("reqId", reqId);
            urlConnection.addRequestProperty("deviceId", DeviceUtils.getDeviceId(context));

            // A body is written only when postStringData is non-empty. Redirect hops always pass
            // null, so a redirected POST carries no body.
            if (!TextUtils.isEmpty(postStringData)) {
                // 获取URLConnection对象对应的输出流
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(urlConnection.getOutputStream()));
                try {
                    // 发送请求参数
                    out.write(postStringData.getBytes("UTF-8"));
                    // flush输出流的缓冲
                    out.flush();
                } finally {
                    out.close();
                }
            } else {
                urlConnection.connect();
            }

            // Sends the request if it has not been sent yet, then waits for the status line,
            // bounded by readTimeOut.
            int code = urlConnection.getResponseCode();

            if (code == 200) {
                inputStream = urlConnection.getInputStream();
                StringBuilder sb = new StringBuilder();
                String rLine = null;
                // As in the HTTPS path, lines are decoded with the default charset and rejoined
                // with "\n".
                reader = new BufferedReader(new InputStreamReader(inputStream));
                while ((rLine = reader.readLine()) != null) {
                    sb.append(rLine).append("\n");
                }
                result.status = 0;
                result.content = sb.toString();

                ReportManager.report(reqId, result.content, null);

                ResponseInfo responseInfo = ResponseParser.parse(context, urlConnection, isSign);
                if (responseInfo != null) {

                    result.respMessage = responseInfo.message;
                    result.respCode = responseInfo.code;
                    ReportManager.getReporter(reqId).setStatus(responseInfo.status);
                }

            } else {
                if (code == 302) {
                    // The same ten-hop limit as httpsRequest. The count passed along is shared
                    // across hops, even when a hop changes scheme.
                    if (redirectCount < 10) {
                        redirectCount = redirectCount + 1;

                        String century = urlConnection.getHeaderField("Location");
                        ResponseInfo responseInfo = ResponseParser.parseHeaders(urlConnection);
                        ReportManager.getReporter(reqId).setStatus(responseInfo.status);
                        int method1 = 0;
                        if (!TextUtils.isEmpty(responseInfo.methodFlag) && !responseInfo.methodFlag.equals("0")) {
                            // 使用post请求
                            method1 = 1;
                        } else {
                            // 使用get请求
                            method1 = 0;
                        }

                        CtLogger.log(TAG, " method : " + method1);
                        // If Location is an https URL, the hop goes to httpsRequest, still with IP
                        // replacement and ipRetry disabled.
                        urlConnection.disconnect();
                        return dispatchRequest(context, century, null, setting, network, isSign, redirectCount,
                                "redirect", reqId, method1, false, false);

                    } else {
                        result.content = ErrorBuilder.build(
                                80001, "请求网络异常-" + "Redirect more than 10 times");
                        ReportManager.report(reqId, result.content, "Redirect more than 10 times");
                    }
                } else {
                    result.content = ErrorBuilder.build(80002, "响应码错误-" + targetPage + "-" + "code : " + code);
                    String msg = " Http response code :" + code;
                    ReportManager.report(reqId, result.content, msg);
                    CtLogger.log(TAG, msg);
                }
                urlConnection.disconnect();
            }
        } catch (SocketTimeoutException e) {
            // Unlike the HTTPS path, no catch here touches ipRetry, because this path never
            // replaces the host.
            result.content = ErrorBuilder.build(
                    80005, "Socket超时异常-" + targetPage + "-" + e.getMessage());
            CtLogger.log(TAG, "SocketTimeoutException-" + targetPage + "-" + e.getMessage(), e);
            String msg = "SocketTimeoutException ：" + e.getMessage();
            ReportManager.report(reqId, result.content, msg);
        } catch (UnknownHostException e) {
            result.content = ErrorBuilder.build(
                    80006, "域名解析异常-" + targetPage + "-" + e.getMessage());
            CtLogger.log(TAG, "UnknownHostException-" + targetPage + "-" + e.getMessage(), e);
            String msg = "UnknownHostException ：" + e.getMessage();
            ReportManager.report(reqId, result.content, msg);
        } catch (IOException e) {
            // Also receives MalformedURLException, since it extends IOException.
            result.content = ErrorBuilder.build(80007, "IO异常-" + targetPage + "-" + e.getMessage());
            CtLogger.log(TAG, "IOException-" + targetPage + "-" + e.getMessage(), e);
            String msg = "IOException ：" + e.getMessage();
            ReportManager.report(reqId, result.content, msg);
        } catch (Throwable e) {
            result.content = ErrorBuilder.build(
                    80001, "请求网络异常-" + targetPage + "-" + e.toString());
            CtLogger.log(TAG, "Throwable-" + targetPage + "-" + e.getMessage(), e);

            String msg = "Throwable ：" + e.getMessage();
            ReportManager.report(reqId, result.content, msg);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return result;

    }

    /**
     * 设置SSL，兼容SNI问题
     */
    private static void applySslConfig(HttpsURLConnection connection, final String host) {
        // The hostname the connection would check, which is the IP, is ignored. The default
        // verifier checks the session certificate against the original host instead.
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
            }
        });
        // Only the overload that wraps an existing socket builds an SSL socket. All other
        // createSocket overloads return null, and both cipher-suite queries return empty arrays.
        connection.setSSLSocketFactory(new SSLSocketFactory() {
            @Override
            public String[] getDefaultCipherSuites() {
                return new String[0];
            }

            @Override
            public String[] getSupportedCipherSuites() {
                return new String[0];
            }

            @Override
            public Socket createSocket(Socket socket, String peerHost, int port, boolean autoClose) {
                SSLSocket sslSocket = null;
                try {
                    // getDefault(0) returns the platform factory with a handshake timeout of 0,
                    // which means no timeout.
                    SSLCertificateSocketFactory factory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory
                            .getDefault(0);
                    // 使用原始域名建立连接并设置SNI
                    sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
                    // Enables every protocol the socket supports, not only the ones enabled by
                    // default.
                    sslSocket.setEnabledProtocols(sslSocket.getSupportedProtocols());
                    // Sets the SNI name to the original host on this socket. Without it, the
                    // handshake would present no server name, because the connection target is an
                    // IP.
                    factory.setHostname(sslSocket, host);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return sslSocket;
            }

            @Override
            public Socket createSocket(String host, int port) {
                return null;

            }

            @Override
            public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
                return null;

            }

            @Override
            public Socket createSocket(InetAddress host, int port) {
                return null;
            }

            @Override
            public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                                       int localPort) {
                return null;

            }
        });
    }

    /**
     * 请求通过移动网络路由到指定地址
     */
    public static void requestRouteToHost(Context context, String netHost) {
        // An empty target returns at once. Every later failure is caught below and only logged, so
        // the caller always continues.
        if (TextUtils.isEmpty(netHost)) {
            return;
        }

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // Looks at the high-priority mobile network type. The route is requested only when
            // that network reports CONNECTED.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE_HIPRI);
            if (networkInfo.getState().compareTo(NetworkInfo.State.CONNECTED) == 0) {
                // AddressUtils turns the target into an integer address, the form the two-int
                // requestRouteToHost signature takes.
                String ret = AddressUtils.resolve(netHost);
                int address = AddressUtils.toInt(ret);
                @SuppressWarnings("rawtypes") Class MConnectivityManagerClass = Class.forName("android.net.ConnectivityManager");
                // The method is found by reflection with the signature (int, int). If it is
                // absent, NoSuchMethodException is caught and logged below.
                Method MrequestRouteToHost = MConnectivityManagerClass.getMethod("requestRouteToHost", int.class,
                        int.class);
                Object mobileObject = MrequestRouteToHost.invoke(connectivityManager,
                        ConnectivityManager.TYPE_MOBILE_HIPRI, address);
                @SuppressWarnings("unused") boolean ok = (Boolean) mobileObject;
            }
        } catch (Throwable e) {
            CtLogger.log(TAG, "http doPost > requestUrlToRoute error", e);
        }
    }

    /**
     * A standalone GET using CtSetting's default timeouts (null setting). Failures and non-200
     * codes are written only to the reporter, never to result.content, so the caller sees an
     * unfilled result.
     */
    public static HttpResult httpGet(final Context context, String url, Network network, String reqId) {

        HttpResult result = new HttpResult();

        InputStream inputstream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        int connTimeOut = CtSetting.getConnTimeout(null);
        int readTimeOut = CtSetting.getReadTimeout(null);

        // Lines are joined with no separator, so a body of "a\nb" becomes "ab".
        String data = "";
        try {
            URL mUrl = new URL(url);
            HttpURLConnection conn;
            if (network != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                URLConnection connection = network.openConnection(mUrl);
                conn = (HttpURLConnection) connection;
            } else {
                URLConnection connection = mUrl.openConnection();
                conn = (HttpURLConnection) connection;
            }

            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setConnectTimeout(connTimeOut);
            conn.setReadTimeout(readTimeOut);
            conn.setUseCaches(false);
            conn.addRequestProperty("Accept-Charset", "UTF-8");
            conn.connect();

            int code = conn.getResponseCode();

            // Only one redirect is followed. If the second response is also a 302, it falls into
            // the non-200 branch below.
            if (code == 302) {

                // 得到重定向的url地址
                String cookieurl = conn.getHeaderField("Location");
                // 此时拿到重定向后的接口请求地址
                URL cookieUrl = new URL(cookieurl);

                URLConnection conn2;
                if (network != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    conn2 = network.openConnection(cookieUrl);
                } else {
                    conn2 = cookieUrl.openConnection();
                }


                // The redirect connection gets the same headers, method and timeouts as the first,
                // but no reqId or deviceId header.
                conn.disconnect();
                conn = (HttpURLConnection) conn2;
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.setConnectTimeout(connTimeOut);
                conn.setReadTimeout(readTimeOut);
                conn.setUseCaches(false);
                conn.addRequestProperty("Accept-Charset", "UTF-8");
                conn.connect();
            }
            // Reading the code again returns the cached status when there was no redirect. After a
            // redirect it sends the second request.
            code = conn.getResponseCode();
            // Error 80002 is recorded on the reporter alone, and the result keeps its defaults.
            if (code != 200) {
                CtLogger.log(TAG, "redirect 30002 Http response code : " + code);
                ReportManager.getReporter(reqId)
                        .setMessage("redirect Http response code ：" + code)
                        .setErrorCode(80002)
                        .setErrorMessage("响应码错误-response code : " + code);
                conn.disconnect();

            } else {
                // 存放数据
                inputstream = conn.getInputStream();
                inputStreamReader = new InputStreamReader(inputstream);
                reader = new BufferedReader(inputStreamReader);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    data += line;
                }

                result.status = 0;
                result.content = data;

                // Error code 0 marks success on the reporter. This path never calls
                // ReportManager.report or setStatus.
                ReportManager.getReporter(reqId).setErrorCode(0);

                // This path always parses with isSign true, regardless of any caller setting.
                ResponseInfo responseInfo = ResponseParser.parse(context, conn, true);
                if (responseInfo != null) {
                    result.respMessage = responseInfo.message;
                    result.respCode = responseInfo.code;
                }
            }

        } catch (SocketTimeoutException e) {
            // Each catch records the cause only on the reporter, using the same codes as the other
            // paths: 80005 timeout, 80006 DNS, 80007 IO, 80001 other.
            CtLogger.log(TAG, "SocketTimeoutException : " + e.getMessage(), e);
            ReportManager.getReporter(reqId).setMessage("SocketTimeoutException -- " + e.getMessage())
                    .setErrorCode(80005)
                    .setErrorMessage("Socket超时异常");
        } catch (UnknownHostException e) {
            CtLogger.log(TAG, "UnknownHostException : " + e.getMessage(), e);
            ReportManager.getReporter(reqId).setMessage("UnknownHostException -- " + e.getMessage())
                    .setErrorCode(80006)
                    .setErrorMessage("域名解析异常");
        } catch (IOException e) {
            CtLogger.log(TAG, "IOException : " + e.getMessage(), e);
            ReportManager.getReporter(reqId).setMessage("IOException -- " + e.getMessage())
                    .setErrorCode(80007)
                    .setErrorMessage("IO异常");
        } catch (Throwable e) {
            CtLogger.log(TAG, "Throwable : " + e.getMessage(), e);
            ReportManager.getReporter(reqId).setMessage("Throwable -- " + e.getMessage())
                    .setErrorCode(80001)
                    .setErrorMessage("请求网络异常");
        } finally {
            // All three readers are closed in turn, and any exception during closing is only
            // printed.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputstream != null) {
                    inputstream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
