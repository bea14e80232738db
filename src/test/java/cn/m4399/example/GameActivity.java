package cn.m4399.example;

import android.app.Activity;
import android.os.Bundle;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

/**
 * The game's part, as a game would write it: build the config, call init, print each callback.
 */
public class GameActivity extends Activity {
    static final String GAME_KEY = "115716";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OperateCenterConfig config = new OperateCenterConfig(this, GAME_KEY)
                .setDebugEnabled(Boolean.getBoolean("example.debug"));
        final OperateCenter center = OperateCenter.getInstance();
        center.init(this, config, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onInitFinished(boolean isLogin, User userInfo) {
                System.out.println("GAME: onInitFinished(" + isLogin + ", " + userInfo + ")");
                if (!isLogin) {
                    center.login(GameActivity.this, (success, code, user) ->
                            System.out.println("GAME: onLoginFinished(" + success + ", " + code + ", " + user + ")"));
                    return;
                }
                center.checkPhoneBindState((state, msg) ->
                        System.out.println("GAME: onCheckPhoneBindState(" + state + ", " + msg + ")"));
                center.recharge(GameActivity.this, 6, "example-1", "60 gems", (success, code, msg) ->
                        System.out.println("GAME: onRechargeFinished(" + success + ", " + code + ", " + msg + ")"));
            }

            @Override
            public void onUserAccountLogout(boolean fromUserCenter) {
                System.out.println("GAME: onUserAccountLogout(" + fromUserCenter + ")");
            }

            @Override
            public void onSwitchUserAccountFinished(boolean fromUserCenter, User userInfo) {
                System.out.println("GAME: onSwitchUserAccountFinished(" + fromUserCenter + ", " + userInfo + ")");
            }
        });
    }
}
