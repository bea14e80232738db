/*
 * Callbacks for login failures and web errors reported from a page.
 */
package cn.m4399.operate.control.accountcenter;

public interface AccountJsListener {

    /**
     * 登陆失败
     */
    void onLoginFailed(String errorMsg);

    /**
     * 网站错误
     */
    void onWebError(String errorDesc);
}
