/*
 * Pairs a BaseFragment with the index it is shown under; a plain mutable holder that its
 * constructor fills through the setters.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

public final class FragmentTab {
    private int index;               // 显示的fragment索引
    private BaseFragment fragment;   // 显示的fragment

    public FragmentTab(BaseFragment fragment, int index) {
        this.setIndex(index);
        this.setFragment(fragment);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }
}
