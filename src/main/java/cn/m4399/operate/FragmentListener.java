/*
 * Callbacks for a BaseFragment being shown or dismissed, each with an int result.
 */
package cn.m4399.operate;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

public interface FragmentListener {

	void onFragmentShown(BaseFragment fragment, int result);


	void onFragmentDismissed(BaseFragment fragment, int result);
	
}
