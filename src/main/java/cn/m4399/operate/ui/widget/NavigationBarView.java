/*
 * A horizontal layout that inflates the navigation bar layout into itself when constructed and
 * lets callers change only the title text. The constructor runs initViews, which fills titleView
 * before any call to setTitle.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public class NavigationBarView extends LinearLayout {
    /**
     * Stays null if the inflated layout has no view with the title id; setTitle checks for that.
     */
    TextView titleView = null;

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // With this view as the root, the inflated children attach directly under this
        // LinearLayout, and the returned view is this view itself.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_view_navigation_bar"), this);

        LinearLayout right_view_group = (LinearLayout) view.findViewById(ResourceUtils.getViewId("navigation_right_view_group"));
        titleView = (TextView) view.findViewById(ResourceUtils.getViewId("navigation_title"));
        Button giftButton = (Button) view.findViewById(ResourceUtils.getViewId("back_to_game"));
        ImageView logoView = (ImageView) view.findViewById(ResourceUtils.getViewId("navigation_logo"));
        ImageView backView = (ImageView) view.findViewById(ResourceUtils.getViewId("navigation_back"));
        LinearLayout navigationleft = (LinearLayout) view.findViewById(ResourceUtils.getViewId("navigation_left"));
    }

    public void setTitle(String title) {
        // Does nothing when no title view was found, instead of throwing.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
