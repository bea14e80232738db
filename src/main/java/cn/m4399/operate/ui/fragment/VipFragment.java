/*
 * Shows the VIP service contact screen. onCreateView inflates the layout, finds its views, fills
 * the text from the current user's VIP contact details and wires four click targets. Contact goes
 * through VipPresenter, the profile prompt through AccountCenterLauncher, and cancel finishes the
 * host activity. The no-prompt button asks the presenter to stop future alerts, finishing on
 * success or toasting the message on failure. When destroyed, the fragment marks the SDK ready
 * again and shows the float ball.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.control.accountcenter.AccountCenterLauncher;
import cn.m4399.operate.control.accountcenter.VipPresenter;

/**
 * <h1>VIP用户信息展示页</h1>
 * <hr>
 */
public class VipFragment extends Fragment {

    /**
     * Every view field is assigned in onCreateView; fillInfo and bindListeners depend on that
     * having happened first.
     */
    private TextView qqNameView; // VIP客服QQ昵称
    private TextView qqView; // VIP客服QQ帐号
    private TextView infoContentView; // VIP客服相关信息提示
    private TextView perfectPromptView; // 完善个人信息提示
    private LinearLayout contactLayout; // 联系VIP客服布局
    private LinearLayout perfectInfoLayout; // 完善个人信息布局
    private TextView cancelView;
    private Button noPromptButton;
    private VipPresenter presenter;

    /**
     * Each format string gets one value from the current UserInfo; the info line is formatted with
     * the VIP QQ name, the same value the name line uses.
     */
    private void fillInfo() {

        UserInfo user = SdkContext.getInstance().getUserInfo();

        qqNameView.setText(String.format(ResourceUtils.getString("m4399_ope_vip_qq_name"), user.getVipQqName()));
        qqView.setText(String.format(ResourceUtils.getString("m4399_ope_vip_qq"), user.getVipQq()));
        infoContentView.setText(String.format(ResourceUtils.getString("m4399_ope_vip_info_content"), user.getVipQqName()));

        // 使用Html.fromHtml将一段文本裹上需要的标签
        Spanned from = Html.fromHtml("<font color='#ff9515'>" + ResourceUtils.getString("m4399_ope_vip_go_perfect_content_html") +
                "</font>" + ResourceUtils.getString("m4399_ope_vip_go_perfect_info_content") +
                "<font color='#ff9515'>" + ResourceUtils.getString("m4399_ope_vip_go_perfect_content_html_end") + "</font>");
        // The first and last resource strings are wrapped in font color tags and the middle one
        // stays plain, so fromHtml yields one styled text with colored ends.
        perfectPromptView.setText(from);
    }

    private void bindListeners() {
        // 联系VIP客服
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter receives the activity, not the fragment, as the context for
                // opening the contact.
                presenter.openQq(getActivity());
            }
        });

        // 完善个人信息
        perfectInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountCenterLauncher.startAccountInfo(getActivity());
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity also destroys this fragment, so onDestroy's ready flag
                // and float ball reset still run on this path.
                getActivity().finish();
            }
        });

        noPromptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestNoPrompt();
            }
        });
    }

    /**
     * The request is asynchronous. If the fragment is already detached when it succeeds,
     * getActivity() is null and finishing is skipped.
     */
    private void requestNoPrompt() {
        // 不再提示
        presenter.submitCloseAlert(new VipPresenter.VipCallback() {
            @Override
            public void onResult(boolean success, String msg) {
                if (success) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().finish();
                } else {
                    ToastUtils.show(getActivity(), msg);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_vip_fragment"), container, false);

        contactLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("vip_contact_client"));
        perfectInfoLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("vip_perfect_info"));
        cancelView = (TextView) view.findViewById(ResourceUtils.getId("vip_cancel"));

        infoContentView = (TextView) view.findViewById(ResourceUtils.getId("vip_info_content"));
        qqNameView = (TextView) view.findViewById(ResourceUtils.getId("vip_qq_name"));
        qqView = (TextView) view.findViewById(ResourceUtils.getId("vip_qq"));
        perfectPromptView = (TextView) view.findViewById(ResourceUtils.getId("vip_pefect_prompt"));
        noPromptButton = (Button) view.findViewById(ResourceUtils.getId("vip_no_prompt"));

        // Created anew on each view creation, after the views it is used with have been found.
        presenter = new VipPresenter();

        fillInfo();
        bindListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every close path, whether cancel, the no-prompt success or the activity ending
        // otherwise, so other SDK screens see the ready state again.
        SdkContext.getInstance().setReady(true);
        SdkContext.getInstance().getFloatBall().show();
    }
}
