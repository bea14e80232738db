/*
 * Hosts one captcha fragment chosen from the launching intent and keeps the user on it until the
 * captcha passes or they log out. onCreate reads "fragment_type" and "fragment_url" and installs
 * the fragment. It then builds the nav bar and a CaptchaPresenter, whose callbacks show progress,
 * finish on success, or open LoginActivity after logout. Back navigation is disabled both from the
 * key and from the nav bar.
 */
package cn.m4399.operate.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.CaptchaCallback;
import cn.m4399.operate.CaptchaPresenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.ui.fragment.captcha.EasyBlockCaptchaFragment;
import cn.m4399.operate.ui.fragment.captcha.EasyClickCaptchaFragment;
import cn.m4399.operate.ui.fragment.captcha.SMSCaptchaFragment;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

public class CaptchaActivity extends FragmentActivity implements CaptchaCallback, CaptchaPresenter.CaptchaListener {
    private String url;
    private FtnnProgressDialog progressDialog;
    private CaptchaPresenter presenter;

    private void initViews() {
        // The presenter is created here, after setContentView; onDestroy and the nav bar's right
        // button both rely on it.
        presenter = new CaptchaPresenter(this);

        progressDialog = new FtnnProgressDialog(this, ResourceUtils.getString("m4399_ope_loading_page"));
        CommonNavView navigationBar = (CommonNavView) findViewById(ResourceUtils.getViewId("verify_nav"));
        // Hide the back button; the right button logs out.
        navigationBar.hideBackImg();
        navigationBar.setINavListener(new CommonNavView.NavListener() {
            @Override
            public void onClickLeft() {
                // do NOT finish if we can't back.
            }

            @Override
            public void onClickRight() {
                presenter.logout();
            }
        });
    }

    /**
     * Types 2 and 3 pass the intent URL to their fragment. Any other value, including the default
     * 1, gives the SMS captcha with empty arguments.
     */
    private Fragment createFragment(int type) {
        Bundle args = new Bundle();
        Fragment f;
        switch (type) {
            case 2:
                f = new EasyBlockCaptchaFragment();
                args.putString("fragment_url", this.url);
                break;
            case 3:
                // click
                f = new EasyClickCaptchaFragment();
                args.putString("fragment_url", this.url);
                break;
            default:
                f = new SMSCaptchaFragment();
                break;
        }
        f.setArguments(args);

        return f;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int type = intent.getIntExtra("fragment_type", 1);
        this.url = intent.getStringExtra("fragment_url");

        // The commit is scheduled rather than run at once, so the verify_content container from
        // the layout set below exists by the time the transaction executes.
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceUtils.getViewId("verify_content"), createFragment(type))
                .commitAllowingStateLoss();
        setContentView(ResourceUtils.getLayoutId("m4399_ope_verify_activity"));
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels outstanding presenter requests before the activity is torn down.
        presenter.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // back disabled
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        progressDialog.dismiss();
    }

    @Override
    public void onVerifySuccess() {
        ToastUtils.show(this, "验证成功!");
        finish();
    }

    @Override
    public void onLogoutSuccess() {
        UserInfo user = SdkContext.getInstance().getUserInfo();

        // The current user's login validate values are forwarded as the "login_url" and "backup_url"
        // extras; this activity then finishes.
        Intent goLogin = new Intent(this, LoginActivity.class);
        goLogin.putExtra("login_url", user.getLoginValidateParam());
        goLogin.putExtra("backup_url", user.getLoginValidateExtra());
        startActivity(goLogin);

        finish();
    }

    @Override
    public void onLogoutError(String message) {
        // do nothing
    }
}
