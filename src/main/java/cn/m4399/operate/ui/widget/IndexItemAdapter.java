/*
 * Adapter for the index list. Each row shows the entry's name, an icon resolved from a drawable
 * name, and an optional coupon tip. The tip is hidden once the saved preference holds this user's
 * uid joined with the entry's coupon code.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.IndexEntry;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ui.fragment.IndexFragment;

import java.util.List;

/**
 * 首页列表适配器
 */
public class IndexItemAdapter extends BaseAdapter {

    private List<IndexEntry> items;
    protected Context context;

    public IndexItemAdapter(Context context, List<IndexEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public IndexEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position itself serves as the item id.
        return id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        IndexEntry user = items.get(position);

        // Inflates a new row on every call, with no parent, ignoring any recycled view.
        view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_index_item"), null);
        ImageView icon = (ImageView) view.findViewById(ResourceUtils.getViewId("icon"));
        TextView title = (TextView) view.findViewById(ResourceUtils.getViewId("name_tv"));
        TextView tvCouptmFlag = (TextView) view.findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_index_coupon_tip"));
        title.setText(user.getName());
        // The entry's icon is a drawable resource name, looked up to an id.
        icon.setImageResource(ResourceUtils.getDrawableId(user.getIcon()));

		// 显示优惠券提示，已点击过的不再显示
        String couponCode = user.getCouponCode();
        SdkContext sdkContext = SdkContext.getInstance();
        String clickCouponCode = sdkContext.getPref(IndexFragment.couponClickKey, "");
		if (TextUtils.isEmpty(couponCode)) {
            tvCouptmFlag.setVisibility(View.GONE);
        } else {
            // With uid "100" and coupon code "A1", a saved value of "100A1" hides the tip. An
            // empty or different saved value shows it.
            tvCouptmFlag.setVisibility(TextUtils.isEmpty(clickCouponCode) || !clickCouponCode.equals(sdkContext.getUserInfo().getUid() + couponCode) ? View.VISIBLE : View.GONE);
            // The tip text is the format resource filled with the entry's coupon tip.
            tvCouptmFlag.setText(String.format(ResourceUtils.getString("m4399_ope_usercenter_coupon_tip"), user.getCouponTip()));
        }
        return view;
    }
}
