/*
 * Adapts a list of coupons to rows of a selectable coupon list. getView reuses recycled rows
 * through a ViewHolder cached in the row's tag and fills the texts. It marks the row whose id
 * equals the selected id and dims rows whose status is not 1 through bindItem. The list is held by
 * reference: updateData swaps it and triggers a redraw, while setSelectedCouponId only affects
 * rows drawn afterwards.
 */
package cn.m4399.recharge.coupon;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

import java.util.List;

/**
 * List adapter of coupons.
 */
public class CouponAdapter extends BaseAdapter {
    private Context context;
    private List<Coupon> coupons;
    /**
     * Compared against each coupon's id to choose the checked icon; it stays "-3" until
     * setSelectedCouponId is called.
     */
    private String selectedCouponId = "-3";

    public CouponAdapter(Context context, List<Coupon> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    /**
     * The useful argument is a visibility constant. GONE, for a usable coupon, hides the dash line
     * and the un-use marks and keeps full colours. VISIBLE shows them and switches to the
     * 0x80-alpha variants, about half opacity in Android's #AARRGGBB form. Every colour is set in
     * both branches because rows are recycled.
     */
    private void bindItem(ViewHolder holder, int useful, Coupon coupon) {
        holder.dashLine.setVisibility(useful);
        holder.unUseImage.setVisibility(useful);
        holder.unUseText.setVisibility(useful);

        // Status 5 explains the minimum recharge, e.g. a minRecharge of 50 is formatted in as
        // "50"; any other unusable status shows the game-range message.
        holder.unUseText
                .setText(coupon.status == 5
                        ? String.format(
                                ResourceUtils.getString("m4399_ope_warning_coupon_money_range"),
                                coupon.minRecharge + "")
                        : ResourceUtils.getString("m4399_ope_warning_coupon_game_range"));

        holder.quotaText.setTextColor(Color.parseColor(useful == View.GONE
                ? "#FF2C2C"
                : "#80FF2C2C"));
        holder.unitText.setTextColor(Color.parseColor(useful == View.GONE
                ? "#FF2C2C"
                : "#80FF2C2C"));
        holder.conditionText.setTextColor(Color.parseColor(useful == View.GONE
                ? "#aaaaaa"
                : "#80aaaaaa"));
        holder.nameText
                .setTextColor(Color.parseColor(useful == View.GONE ? "#333333" : "#80333333"));
        holder.periodText.setTextColor(Color.parseColor(useful == View.GONE ? "#666666"
                : "#80666666"));
        holder.limitText.setTextColor(Color.parseColor(useful == View.GONE ? "#666666" : "#80666666"));
    }

    /**
     * Sets visibility on both paths, so a recycled row that hid this view shows it again when text
     * is present; null or empty text hides it.
     */
    private void setTextOrHide(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show after the next
     * notify.
     */
    public void updateData(List<Coupon> coupons) {
        this.coupons = coupons;
        this.notifyDataSetChanged();
    }

    public void setSelectedCouponId(String id) {
        selectedCouponId = id;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Coupon getItem(int pos) {
        return coupons.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Position doubles as the id, so ids are not stable across data changes.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // The first use of a row inflates it and caches its view lookups in the tag. Recycled rows
        // take the holder back from the tag instead of searching again.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout("m4399_ope_coupon_select_item"),
                    parent, false);
            holder.quotaText = (TextView) convertView.findViewById(ResourceUtils
                    .getId("m4399_ope_id_tv_coupon_quota"));
            holder.unitText = (TextView) convertView.findViewById(ResourceUtils
                    .getId("m4399_ope_id_tv_coupon_unit"));
            holder.conditionText = (TextView) convertView.findViewById(ResourceUtils
                    .getId("m4399_ope_id_tv_coupon_condition"));
            holder.selectImage = (ImageView) convertView.findViewById(ResourceUtils
                    .getId("m4399_ope_id_img_select"));
            holder.nameText = (TextView) convertView.findViewById(ResourceUtils
                    .getId("m4399_ope_id_tv_name"));
            holder.periodText = (TextView) convertView.findViewById(ResourceUtils
                    .getId("m4399_ope_id_tv_period"));
            holder.limitText = (TextView) convertView.findViewById(ResourceUtils
                    .getId("m4399_ope_id_tv_limit"));
            holder.dashLine = convertView.findViewById(ResourceUtils
                    .getId("m4399_ope_id_view_dash_line"));
            holder.unUseImage = (ImageView) convertView.findViewById(ResourceUtils
                    .getId("m4399_ope_id_img_un_use"));
            holder.unUseText = (TextView) convertView.findViewById(ResourceUtils
                    .getId("m4399_ope_id_tv_un_use"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Coupon coupon = coupons.get(pos);

        setTextOrHide(holder.quotaText, coupon.quota);
        // minRecharge is passed as a string, so a missing value shows as "0".
        setTextOrHide(holder.conditionText, String.format(
                ResourceUtils.getString("m4399_ope_message_pay_success_condition"),
                coupon.minRecharge + ""));
        // Checked only when the row's id equals the selected id. Because equals is called on the
        // selected id, a null coupon id simply compares false.
        holder.selectImage
                .setImageResource(ResourceUtils.getDrawable(selectedCouponId
                        .equals(coupon.id) ? "m4399_rec_coupon_chosed" : "m4399_rec_coupon_unchosed"));
        setTextOrHide(holder.nameText, coupon.name);
        setTextOrHide(holder.periodText,
                String.format(ResourceUtils.getString("m4399_ope_message_coupon_period"),
                        coupon.expireTime));
        setTextOrHide(holder.limitText, String.format(ResourceUtils
                .getString("m4399_ope_message_coupon_range"), coupon.limitGames));

        // status 1: usable, so the un-use marks are hidden
        if (coupon.status == 1) {
            bindItem(holder, View.GONE, coupon);
        } else {
            bindItem(holder, View.VISIBLE, coupon);
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView quotaText;
        TextView unitText;
        TextView conditionText;
        ImageView selectImage;
        TextView nameText;
        TextView periodText;
        TextView limitText;

        View dashLine;
        ImageView unUseImage;
        TextView unUseText;
    }
}
