/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.api), a vendor library
 * that can't be had: a helper of its HttpRequester, what the response headers say: the service's code,
 * message and status, and for a redirect whether to follow it with POST ("1") or GET.
 */
package cn.com.chinatelecom.account.api.http;

public class ResponseInfo {
    public int code = -1;
    public String message;
    public int status = -1;
    public String methodFlag;
}
