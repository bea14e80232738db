package cn.m4399.operate;

/**
 * Addresses of the real-name and login-switch API, on the same server as {@link ApiUrls}.
 */
public class ApiPaths {
    public static final String nameAuthUrl = ApiUrls.BASE_URL + "openapiv2/user-nameAuthText.html";
    public static final String underAge = ApiUrls.BASE_URL + "openapiv2/user-underAgeText.html";
    public static final String thirdLoginSwitch = ApiUrls.BASE_URL + "openapiv2/third-login-switch.html";
}
