/*
 * Maps a numeric screen id from 0 to 9 to a new support-library Fragment, creating a fresh
 * instance on each call. Only some branches attach the given Bundle, and an unknown id gives null,
 * so callers must check the result.
 */
package cn.m4399.operate;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.m4399.operate.control.cs.CustomerServiceWebFragment;
import cn.m4399.operate.control.foreign.ForeignFragment;
import cn.m4399.operate.ui.fragment.ActivationFragment;
import cn.m4399.operate.ui.fragment.CouponListFragment;
import cn.m4399.operate.ui.fragment.IDBindFragment;
import cn.m4399.operate.ui.fragment.PerfectInfoFragment;
import cn.m4399.operate.ui.fragment.PhoneBindFragment;
import cn.m4399.operate.ui.fragment.VipFragment;
import cn.m4399.recharge.coupon.CouponSelectFragment;
import cn.m4399.recharge.ui.fragment.other.ChannelSelectFragment;

public class FragmentFactory {
    /**
     * Ids 1, 5, 6, 7 and 9 get the bundle through setArguments, while 0, 2, 3, 4 and 8 ignore it;
     * for example create(5, b) yields a CouponSelectFragment holding b, and create(3, b) a
     * VipFragment with no arguments.
     */
    public static Fragment create(int id, Bundle arguments) {
        Fragment fragment;
        switch (id) {
            // 手机绑定
            case 0: {
                fragment = new PhoneBindFragment();
                break;
            }
            // 实名验证
            case 1: {
                fragment = new IDBindFragment();
                fragment.setArguments(arguments);
                break;
            }
            // 用户激活
            case 2: {
                fragment = new ActivationFragment();
                break;
            }
            // VIP
            case 3: {
                fragment = new VipFragment();
                break;
            }
            // 完善个人信息
            case 4: {
                fragment = new PerfectInfoFragment();
                break;
            }
            // 优惠券选择
            case 5: {
                fragment = new CouponSelectFragment();
                fragment.setArguments(arguments);
                break;
            }
            // 支付渠道选择
            case 6: {
                fragment = new ChannelSelectFragment();
                fragment.setArguments(arguments);
                break;
            }
            case 7: {
                fragment = new ForeignFragment();
                fragment.setArguments(arguments);
                break;
            }
            // 在线客服
            case 8: {
                fragment = new CustomerServiceWebFragment();
                break;
            }
            // 优惠券列表
            case 9: {
                fragment = new CouponListFragment();
                fragment.setArguments(arguments);
                break;
            }
            default: {
                // Any id outside 0 to 9, such as -1 or 10, returns null instead of throwing.
                fragment = null;
            }
        }
        return fragment;
    }
}
