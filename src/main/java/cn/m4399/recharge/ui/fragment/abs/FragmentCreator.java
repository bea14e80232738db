package cn.m4399.recharge.ui.fragment.abs;

import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsMissFragment;

/**
 * 为某一支付方式建立下单页，并交给它订单与是否允许超额。
 */
public abstract class FragmentCreator {

    public TypeFragment create(boolean supportExcess, Order goods) {
        TypeFragment fragment = newFragment();
        fragment.supportExcess = supportExcess;
        fragment.payParams = goods;
        return fragment;
    }

    protected abstract TypeFragment newFragment();

    // 单张点卡（160、222）
    public static class WebFragmentCreator extends FragmentCreator {
        @Override
        protected TypeFragment newFragment() {
            return new SingleCardMissFragment();
        }
    }

    // 可选卡种的点卡（161-163）
    public static class AppFragmentCreator extends FragmentCreator {
        @Override
        protected TypeFragment newFragment() {
            return new MultiCardMissFragment();
        }
    }

    public static class SmsFragmentCreator extends FragmentCreator {
        @Override
        protected TypeFragment newFragment() {
            return new SmsMissFragment();
        }
    }
}
