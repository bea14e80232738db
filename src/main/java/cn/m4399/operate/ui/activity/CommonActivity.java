/*
 * Generic fragment host. The "fragment_type" extra picks the window flags, the theme and the
 * fragment that FragmentFactory builds from the same extras. Back keys and touches are routed by
 * priority: is_ban_close swallows back presses and touches outside the window, then a registered
 * BackHandler, then a BackListener set through setBackListener. Type 6 windows also report outside
 * touches, which reach the BackListener through onTouchEvent.
 */
package cn.m4399.operate.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.BackHandler;
import cn.m4399.operate.FragmentFactory;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;

public class CommonActivity extends FragmentActivity {

    public interface BackListener {
        void onBack();
    }

    /**
     * Read from "is_ban_close". When true, the window cannot be closed by the back key or by
     * outside touches.
     */
    private boolean banClose;
    private int fragmentType;
    /**
     * 容器id
     */
    private int fragmentContainerId;
    private BackListener backListener;
    private BackHandler backHandler;

    public void setBackListener(BackListener listener) {
        backListener = listener;
    }

    public void setBackHandler(BackHandler backHandler) {
        this.backHandler = backHandler;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity guard check, repeated after the theme is set; either early return leaves the
        // activity without content.
        if (ActivityGuard.finishIfExpired(this)) {
            return;
        }

        Bundle bundle = getIntent().getExtras();

        // Defaults to -1 when absent. getExtras is dereferenced, so the launching intent must
        // carry extras.
        fragmentType = bundle.getInt("fragment_type", -1);

        if (fragmentType == 6) {
            // 触摸事件可传递到窗口之外，并接收窗口外部的触摸事件
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }

        // The theme is set before setContentView so that it applies to the inflated layout.
        if (fragmentType == 4
                || fragmentType == 7
                || fragmentType == 8
                || fragmentType == 9) {
            setTheme(16973838);
        } else {
            setTheme(ResourceUtils.getStyleId("m4399FullscreenTheme"));
        }

        if (ActivityGuard.finishIfExpired(this)) {
            return;
        }

        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        fragmentContainerId = ResourceUtils.getViewId("frag_content");
        setContentView(ResourceUtils.getLayoutId("m4399_ope_common_activity"));
        banClose = bundle.getBoolean("is_ban_close", false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = FragmentFactory.create(fragmentType, bundle);
        transaction.replace(fragmentContainerId, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (banClose && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (backHandler != null && keyCode == KeyEvent.KEYCODE_BACK) {
            backHandler.back();
            return true;
        }
        // Like the two checks above, only the back key goes to the BackListener and is
        // consumed.
        if (backListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
            backListener.onBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // Compares the event coordinates with the decor view's hit rect; while closing is banned,
        // touches outside it are swallowed.
        if (banClose && !dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            //预防dialog退出
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_OUTSIDE == event.getAction() && null != backListener) {
            backListener.onBack();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
