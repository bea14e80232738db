package cn.m4399.operate.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.control.accountcenter.AccountCenterLauncher;
import cn.m4399.operate.ui.fragment.captcha.EasyBlockCaptchaFragment;
import cn.m4399.operate.ui.fragment.captcha.EasyClickCaptchaFragment;
import cn.m4399.operate.ui.fragment.captcha.SMSCaptchaFragment;
import cn.m4399.operate.ui.widget.captcha.EasySeekCaptchaView;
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
    public void sliderCaptchaPassesWhenTheBlockIsDraggedToTheGap() throws Exception {
        CaptchaActivity page = loginToCaptcha(0);
        EasySeekCaptchaView picture = (EasySeekCaptchaView) page.findViewById(ResourceUtils.getViewId("seek_captcha_view"));
        View bar = page.findViewById(ResourceUtils.getViewId("seek_captcha_bar"));
        waitFor(() -> picture.getVisibility() == View.VISIBLE);
        String refused = AccountApi.captchas.keySet().iterator().next();
        drag(bar, picture, onScreen(picture, answer() + 60, 0)[0]); // a block's width past the gap
        nextCaptcha(picture, refused);
        assertFalse(page.isFinishing());
        drag(bar, picture, onScreen(picture, answer(), 0)[0]);
        waitFor(page::isFinishing);
        assertEquals("验证成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clickCaptchaPassesWhenItsCharactersAreTappedInOrder() throws Exception {
        CaptchaActivity page = loginToCaptcha(3);
        ImageView picture = (ImageView) page.findViewById(ResourceUtils.getViewId("click_captcha_view"));
        TextView bar = (TextView) page.findViewById(ResourceUtils.getViewId("click_captcha_bar"));
        waitFor(() -> picture.getVisibility() == View.VISIBLE);
        assertEquals(4, bar.getText().length());
        String refused = AccountApi.captchas.keySet().iterator().next();
        String[] points = AccountApi.captchas.get(refused).substring(2).split("\\|");
        for (int i = points.length - 1; i >= 0; i--) {
            tap(picture, points[i]);
        }
        nextCaptcha(picture, refused);
        for (String point : AccountApi.captchas.values().iterator().next().substring(2).split("\\|")) {
            tap(picture, point);
        }
        waitFor(page::isFinishing);
        assertEquals("验证成功!", ShadowToast.getTextOfLatestToast());
    }

    /** The slider's answer, the gap's left edge in the stand-in's picture. */
    private static int answer() {
        return Integer.parseInt(AccountApi.captchas.values().iterator().next().substring(2));
    }

    /** Where a point of the stand-in's picture shows in the view. */
    private static float[] onScreen(ImageView view, int x, int y) {
        float scale = view.getDrawable().getIntrinsicWidth() / (float) AccountApi.CAPTCHA_WIDTH;
        float[] point = {x * scale, y * scale};
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    /** Taps the view where the stand-in's "x,y" shows. */
    private static void tap(ImageView view, String point) {
        String[] xy = point.split(",");
        float[] at = onScreen(view, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));
    }

    /** Drags the seek bar's thumb (at its start) until the block is drawn at the view's x, and lets it go. */
    private static void drag(View bar, EasySeekCaptchaView picture, float x) {
        float at = bar.getHeight() / 2f;
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at, y, 0));
        while (picture.getOffset() < x && at < bar.getWidth()) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, ++at, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at, y, 0));
    }

    /** Waits, as time goes by, until the server has refused the answer and the view shows a new captcha. */
    private static void nextCaptcha(View picture, String refused) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !AccountApi.captchas.isEmpty() && !AccountApi.captchas.containsKey(refused)
                    && picture.getVisibility() == View.VISIBLE;
        });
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
