package cn.m4399.operate;

/**
 * Addresses of the SDK's server API. The base address comes from the system property
 * "m4399.api.base" (ending with '/'), so that a run can point the SDK at another server.
 */
public class ApiUrls {
    public static final String BASE_URL = System.getProperty("m4399.api.base", "https://apps.operator.example/");
    public static final String baseUrl = BASE_URL;
    public static final String OPE_DOMAIN = BASE_URL;
    public static final boolean TEST_ENV = false;
    public static final boolean TEST_MODE = false;

    public static final String CONFIG = BASE_URL + "openapiv2/game-config.html";
    public static final String UPDATE_CHECK = BASE_URL + "openapiv2/game-update.html";
    public static final String CRASH_REPORT = BASE_URL + "openapiv2/crash-report.html";
    public static final String EVENT_REPORT = BASE_URL + "openapiv2/event-report.html";
    public static final String SERVER_TIME = BASE_URL + "openapiv2/server-time.html";
    public static final String GAME_PERMISSION = BASE_URL + "openapiv2/game-permission.html?gamekey=%s&state=%s";
    public static final String AUTH_STATUS = BASE_URL + "openapiv2/auth-status.html";
    public static final String VALIDATE = BASE_URL + "openapiv2/oauth-validate.html";
    public static final String LOGOUT = BASE_URL + "openapiv2/oauth-logout.html";
    public static final String EXCHANGE_TOKEN = BASE_URL + "openapiv2/oauth-exchange.html";
    public static final String SSO_LOGIN = BASE_URL + "openapiv2/oauth-sso.html";
    public static final String SWITCH_USER = BASE_URL + "openapiv2/oauth-switch.html";
    public static final String VERIFY_PHONE = BASE_URL + "openapiv2/phone-verify.html";
    public static final String ACTIVATE_GAME = BASE_URL + "openapiv2/game-activate.html";
    public static final String ACTIVATION_CODE_URL = BASE_URL + "openapiv2/game-activationCode.html";
    public static final String PERSONAL_INFO = BASE_URL + "openapiv2/user-info.html";
    public static final String SUBMIT_PERSONAL_INFO = BASE_URL + "openapiv2/user-infoSubmit.html";
    public static final String CLOSE_ALERT = BASE_URL + "openapiv2/user-closeAlert.html";
    public static final String RECHARGE_URL = BASE_URL + "openapiv2/pay-order.html";
    public static final String PAY_CREATE_ORDER = BASE_URL + "openapiv2/pay-create.html";
    public static final String COUPON_QUERY = BASE_URL + "openapiv2/gbcoupon-query.html";
    public static final String COUPON_LOCK = BASE_URL + "openapiv2/gbcoupon-lock.html";
    public static final String COUPON_UNLOCK = BASE_URL + "openapiv2/gbcoupon-unlock.html";
    public static final String couponDelayUrl = BASE_URL + "openapiv2/gbcoupon-delay.html";
    public static final String INDEX_URL = BASE_URL + "openapiv2/usercenter-index.html";
    public static final String MSG_CENTER_URL = BASE_URL + "openapiv2/message-center.html";
    public static final String MSG_CENTER_KEY = "message_center";
    public static final String MSG_CENTER_PARAM = "message_center";
    public static final String FEEDBACK_URL = BASE_URL + "openapiv2/feedback.html";
    public static final String FEEDBACK_KEY = "feedback";
    public static final String FEEDBACK_CONFIG_URL = BASE_URL + "openapiv2/feedback-config.html";
    public static final String FEEDBACK_DEFAULT_URL = "feedback";
    public static final String ACCOUNT_BASE_URL = BASE_URL + "openapiv2/account.html";
    public static final String BIND_PHONE_URL = "bind_phone";
    public static final String CHANGE_PWD_URL = "change_pwd";
    public static final String RECORD_CIRCLE_CLICK_URL = BASE_URL + "openapiv2/circle-click.html";
    public static final String APP_URL_PREFIX = BASE_URL + "app/";
    public static final String GAME_BOX_URL = APP_URL_PREFIX + "gamebox.html";
    public static final String interceptUrlPrefix = BASE_URL + "openapiv2/oauth-result.html";
    public static final String bindIdUrl = BASE_URL + "openapiv2/user-bindId.html";
    public static final String picCodeUrl = BASE_URL + "openapiv2/captcha-pic.html";
    public static final String smsCodeUrl = BASE_URL + "openapiv2/captcha-sms.html";
    public static final String CAPTCHA_CHECK = BASE_URL + "openapiv2/captcha-check.html";
    public static final String ONEKEY_CONFIG = BASE_URL + "openapiv2/onekey-config.html";
    public static final String bindPhoneUrl = BASE_URL + "openapiv2/phone-bind.html";
    public static final String checkBindPhoneStateUrl = BASE_URL + "openapiv2/phone-state.html";
}
