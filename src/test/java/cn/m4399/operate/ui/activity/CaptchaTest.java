package cn.m4399.operate.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.control.accountcenter.AccountCenterLauncher;
import cn.m4399.operate.ui.fragment.captcha.EasyBlockCaptchaFragment;
import cn.m4399.operate.ui.fragment.captcha.EasyClickCaptchaFragment;
import cn.m4399.operate.ui.fragment.captcha.SMSCaptchaFragment;
import server.AccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CaptchaTest extends LoginTestBase {

    /** Logs the player in on the web page; the account is protected by the given captcha. */
    private CaptchaActivity loginToCaptcha(int type) throws Exception {
        AccountApi.captchaUsers.put("frank", type);
        init(false);
        login();
        LoginActivity page = openLoginPage();
        submit(page, "username=frank&password=pw");
        waitForResult();
        assertEquals("[true 16 frank]", results.toString());
        Intent captcha = nextStarted(page);
        return Robolectric.buildActivity(CaptchaActivity.class, captcha).setup().get();
    }

    @Test
    public void sliderCaptchaAfterLoginPassesWithTheRightOffset() throws Exception {
        CaptchaActivity page = loginToCaptcha(0);
        final EasyBlockCaptchaFragment slider = (EasyBlockCaptchaFragment) page.getSupportFragmentManager()
                .findFragmentById(ResourceUtils.getViewId("verify_content"));
        waitFor(() -> page.findViewById(ResourceUtils.getViewId("seek_captcha_view")).getVisibility() == View.VISIBLE);
        int x = Integer.parseInt(AccountApi.captchas.values().iterator().next().substring(2));
        slider.onSeekCompleted(x);
        waitFor(page::isFinishing);
        assertEquals("验证成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsCaptchaVerifiesThePhone() throws Exception {
        CaptchaActivity page = loginToCaptcha(1);
        SMSCaptchaFragment sms = (SMSCaptchaFragment) page.getSupportFragmentManager()
                .findFragmentById(ResourceUtils.getViewId("verify_content"));
        ((EditText) sms.getView().findViewById(ResourceUtils.getViewId("m4399_sms_verify_phone_number"))).setText("13700000000");
        sms.getView().findViewById(ResourceUtils.getViewId("m4399_sms_verify_code_btn")).performClick();
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.findViewById(ResourceUtils.getViewId("m4399_ope_sms_verify_pic_view")).getVisibility() == View.VISIBLE);
        ((EditText) dialog.findViewById(ResourceUtils.getViewId("m4399_ope_sms_verify_dialog_editor")))
                .setText(AccountApi.captchas.values().iterator().next().substring(2));
        dialog.findViewById(ResourceUtils.getViewId("m4399_ope_sms_verify_dialog_confirm_btn")).performClick();
        waitFor(() -> AccountApi.smsCodes.containsKey("13700000000"));
        ((EditText) sms.getView().findViewById(ResourceUtils.getViewId("m4399_sms_verify_sms_code")))
                .setText(AccountApi.smsCodes.get("13700000000"));
        ((Button) sms.getView().findViewById(ResourceUtils.getViewId("m4399_ope_sms_verify_confirm_btn"))).performClick();
        waitFor(page::isFinishing);
        assertTrue(AccountApi.smsCodes.isEmpty());
    }

    @Test
    public void captchaTypeFollowsTheServersUrl() {
        init(false);
        assertTrue(captchaPage(0, server.baseUrl() + "openapiv2/click-get.html") instanceof EasyClickCaptchaFragment);
        assertTrue(captchaPage(0, server.baseUrl() + "openapiv2/captcha-get.html") instanceof EasyBlockCaptchaFragment);
        assertTrue(captchaPage(1, "") instanceof SMSCaptchaFragment);
    }

    private android.support.v4.app.Fragment captchaPage(int type, String url) {
        AccountCenterLauncher.startCaptchaPage(activity, type, url);
        CaptchaActivity page = Robolectric.buildActivity(CaptchaActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        return page.getSupportFragmentManager().findFragmentById(ResourceUtils.getViewId("verify_content"));
    }

    @Test
    public void loggingOutOnTheCaptchaPageGoesBackToTheLoginPage() throws Exception {
        CaptchaActivity page = loginToCaptcha(0);
        String state = cn.m4399.operate.SdkContext.getInstance().getUserInfo().getState();
        page.findViewById(ResourceUtils.getViewId("nav_right")).performClick();
        Intent again = nextStarted(page);
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getStringExtra("login_url").contains("authorize.do"));
        assertFalse(server.sessions.containsKey(state));
    }
}
