/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.api), a vendor library
 * that can't be had: a helper of its HttpRequester, the outcome of a request: status 0 when the server
 * answered 200, its body, the service's own code and message, and whether a retry without the
 * replaced IP is due.
 */
package cn.com.chinatelecom.account.api.http;

public class HttpResult {
    public int status = -1;
    public String content;
    public int respCode = -1;
    public String respMessage;
    public boolean ipRetry;
}
