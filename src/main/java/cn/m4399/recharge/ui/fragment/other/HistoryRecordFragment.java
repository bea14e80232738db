/*
 * Shows the user's order history. On view creation it starts the shared OrderLoader with this
 * fragment as the listener and nudges the progress bar while loading. On completion it hides the
 * bar and either shows an empty-state text or binds the loaded HistoryOrder array to a ListView
 * through an inner adapter. The records field is shared between onLoaded and the adapter, which
 * reads it afresh on every call.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.OrderListener;
import cn.m4399.operate.OrderLoader;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;
import cn.m4399.recharge.model.HistoryOrder;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.OrderRecordRow;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;

public class HistoryRecordFragment extends BaseFragment implements OrderListener {

    /**
     * Obtained in initData. initViews calls load on it, so it must be set before onCreateView
     * reaches initViews.
     */
    private OrderLoader orderLoader;
    private ListView listView;

    /**
     * Replaced with orderLoader.getRecords() on each onLoaded. The adapter indexes it directly, so
     * it must be non-null and non-empty whenever an adapter is attached.
     */
    private HistoryOrder[] records;

    private SmoothProgressBar progressBar;

    private void initNavBar() {
        navBar = (RechargeNavBarView) rootView.findViewById(ResourceUtils.getId("nav"));
        navBar.setLeftText(ResourceUtils.getString("m4399_rec_my_order"));
        navBar.setRightVisible(false);
        navBar.setOnClickListener(new RechargeNavBarView.NavBarListener() {
            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
                // The left button acts like the system back key and leaves the decision to the
                // host activity.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // In an invalid state the base view is returned, and neither the nav bar nor the loader is
        // set up.
        if (isInvalidState()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(getLayoutId("m4399_rec_page_history_record"), container, false);

        initNavBar();

        initViews();

        return rootView;
    }

    @Override
    protected void initData() {
        orderLoader = OrderLoader.getInstance();
    }

    protected void initViews() {
        progressBar = (SmoothProgressBar) rootView.findViewById(ResourceUtils.getId("smooth_progressbar"));
        // Loading starts only after progressBar is found, because the onLoading and onLoaded
        // callbacks dereference it.
        orderLoader.load(this);
    }

    private class HistoryRecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.length;
        }

        @Override
        public Object getItem(int position) {
            return records[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new OrderRecordRow is built for every position and convertView is ignored, so rows
            // are never recycled.
            return new OrderRecordRow(getActivity(), records[position], position);
        }
    }

    @Override
    public void onLoading() {
        // Sets a random value from 0 to 99 (Math.random() is below 1) as visual motion only.
        // onLoaded later forces the bar to 100.
        progressBar.setProgress((int) (Math.random() * 100));
    }

    @Override
    public void onRecord(HistoryOrder ret) {

    }

    @Override
    public void onLoaded(int result) {
        progressBar.setProgress(100);
        progressBar.setVisibility(View.GONE);

        records = orderLoader.getRecords();

        // Null or zero-length results show the empty text and hide the list container. The method
        // returns before any adapter is attached.
        if (records == null || records.length <= 0) {
            ((TextView) findView("tv_no_record")).setVisibility(View.VISIBLE);
            ((LinearLayout) findView("ll_record_container")).setVisibility(View.GONE);

            return;
        }

        Logger.log("After refresh, %d record found.", records.length);
        listView = (ListView) findView("lv_order_list");

        if (listView != null) {
            // Clears the current child views before a new adapter is attached over the refreshed
            // records.
            listView.removeAllViewsInLayout();

            listView = (ListView) findView("lv_order_list");
            listView.setAdapter(new HistoryRecordAdapter());
        }
    }
}
