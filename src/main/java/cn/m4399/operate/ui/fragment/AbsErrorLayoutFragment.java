/*
 * Base fragment that gives subclasses one error panel inside their rootView, shown in one of two
 * looks. One marks empty content; the other marks a network failure, with a link to system
 * settings and an optional retry click listener. Subclasses must set rootView before calling
 * showErrorLayout. hideErrorLayout only works after a first show, because that is when the panel
 * is looked up.
 */
package cn.m4399.operate.ui.fragment;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public abstract class AbsErrorLayoutFragment extends Fragment {
    // 网络出错布局
    private LinearLayout networkErrorLayout;
    // 根布局
    protected View rootView;

    /**
     * With isNoData true, the panel shows the no-content icon and text and hides the settings
     * link, and the listener is ignored.
     */
    protected void showErrorLayout(boolean isNoData,
                                   View.OnClickListener listener) {
        networkErrorLayout = (LinearLayout) rootView
                .findViewById(ResourceUtils
                        .getViewId("m4399_ope_id_rl_network_error"));
        networkErrorLayout.setVisibility(View.VISIBLE);
        ImageView networkErrorImg = (ImageView) rootView
                .findViewById(ResourceUtils.getViewId("m4399_id_iv_network_error"));
        TextView errorTips = (TextView) rootView
                .findViewById(ResourceUtils.getViewId("m4399_id_tv_try_refresh"));
        if (isNoData) {
            networkErrorImg.setImageResource(ResourceUtils
                    .getDrawableId("m4399_ope_coupon_no_icon"));
            errorTips.setText(ResourceUtils.getStringId("m4399_ope_no_content"));
            rootView.findViewById(
                    ResourceUtils.getViewId("m4399_id_tv_set_network")).setVisibility(
                    View.GONE);
        } else {
            networkErrorImg.setImageResource(ResourceUtils
                    .getDrawableId("m4399_ope_network_error"));
            errorTips.setText(getResources().getString(
                    ResourceUtils.getStringId("m4399_ope_coupon_network_failure")));
            rootView.findViewById(
                    ResourceUtils.getViewId("m4399_id_tv_set_network")).setVisibility(
                    View.VISIBLE);
            rootView.findViewById(
                    ResourceUtils.getViewId("m4399_id_tv_set_network")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
            // A null listener leaves any click handler set earlier on the panel in place.
            if (listener != null) {
                rootView.findViewById(
                        ResourceUtils.getViewId("m4399_ope_id_rl_network_error")).setOnClickListener(listener);
            }

        }
    }

    protected void hideErrorLayout() {
        // Before any showErrorLayout call the field is null, so nothing is hidden.
        if (null != networkErrorLayout) {
            networkErrorLayout.setVisibility(View.GONE);
        }
    }
}
