package cn.m4399.operate;

import android.util.SparseArray;

import cn.m4399.recharge.model.PayIco;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Maintains the pay channel icons.
 */
public class PayChannelList {
    private static SparseArray<PayIco> allIcons;
    private static SparseArray<PayIco> enabledIcons;
    private static int selectedPayId = -1;
    private static boolean locked = false;
    private static int lockedIndex = -1;

    public static boolean isLocked() {
        return locked;
    }

    public static int getLockedIndex() {
        return lockedIndex;
    }

    private static void filterEnabled() {
        enabledIcons = new SparseArray();
        PayIco tmpIco;
        int count = 0;
        for (int i = 0; i < allIcons.size(); i++) {
            if ((tmpIco = allIcons.valueAt(i)) != null && tmpIco.enabled) {
                enabledIcons.put(count, tmpIco);
                count++;
            }
        }
    }

    public static SparseArray<PayIco> getEnabledIcons() {
        return enabledIcons;
    }

    public static SparseArray<PayIco> refreshIcons(int myAmount) {
        boolean excess = RechargeSettings.getInstance().isSupportExcess();
        for (int i = 0; i < enabledIcons.size(); i++) {
            if (enabledIcons.get(i).isUsable()) {
                enabledIcons.get(i).setSortIndex(-2);
            } else if (enabledIcons.get(i).recommended || enabledIcons.get(i).isSpecial()) {
                if (enabledIcons.get(i).recommended) {
                    locked = true;
                    lockedIndex = i;
                }
                if (!enabledIcons.get(i).isWithinLimit(myAmount)) {
                    enabledIcons.get(i).setSortIndex(-1);
                } else if (excess) {
                    enabledIcons.get(i).setSortIndex(3);
                } else {
                    if (enabledIcons.get(i).isAllowedAmount(myAmount)) {
                        enabledIcons.get(i).setSortIndex(2);
                    } else {
                        enabledIcons.get(i).setSortIndex(-1);
                    }
                }
            } else {
                if (!enabledIcons.get(i).isWithinLimit(myAmount)) {
                    enabledIcons.get(i).setSortIndex(-1);
                } else {
                    enabledIcons.get(i).setSortIndex(0);
                }
            }
        }

        return enabledIcons;
    }

    public static int getSelectedPayId() {
        return selectedPayId;
    }

    public static void setSelectedPayId(int payId) {
        PayChannelList.selectedPayId = payId;
    }

    /**
     * Find an icon by its pay id.
     **/
    public static PayIco findIconById(int id) {
        for (int i = 0; i < allIcons.size(); i++) {
            if (allIcons.valueAt(i).getId() == id) {
                return allIcons.valueAt(i);
            }
        }
        return null;
    }

    /**
     * Stuff the PayIco vector to fit all sort of pay channels.
     *
     * @param payChannels pay channels information got from remote config
     *                    ,which include every pay item's allowance money and opening status.
     * @return true if parse without any exception, or else false
     */
    public boolean parseChannels(JSONObject payChannels) {
        if (allIcons == null) {
            allIcons = new SparseArray();
        }

        boolean successful = true;
        try {
            String sdkChannel;
            int sdkPayId, sortIndex;
            for (Iterator<String> it = payChannels.keys(); it.hasNext(); ) {
                sdkChannel = it.next();
                sdkPayId = Integer.parseInt(sdkChannel);
                JSONObject itemObject = payChannels.optJSONObject(sdkChannel);
                sortIndex = itemObject.optInt("sdk_rank");

                if (itemObject.optInt("sdk_pay_type") == 3 &&
                        sdkPayId != ConfigLoader.getInstance().getYoubiPayId()) {
                    continue;
                }

                if (!PayBlacklist.isBlocked(sdkPayId + "")) {
                    continue;
                }

                if (allIcons.get(sortIndex, null) != null) {
                    // An icon with this rank exists: add this channel to it.
                    String tip = itemObject.isNull("shutdown")
                            ? String.format(
                                    ResourceUtils.getString("m4399_rec_mt_title"),
                                    itemObject.optString("name"))
                            : itemObject.optString("shutdown");
                    allIcons.get(sortIndex).addChannel(sdkPayId,
                            itemObject.optString("sdk_allow_money"), tip);
                } else {
                    // New icon for this pay channel.
                    allIcons.put(sortIndex, new PayIco(sdkPayId, itemObject));
                }
            }
        } catch (Exception e) {
            Logger.e("Stuff PayIcoVector error: " + e.getMessage());
            successful = false;
        }

        // Filter disabled items
        filterEnabled();

        logIcons();
        return successful;
    }

    public void logIcons() {
        for (int i = 0; i < allIcons.size(); i++) {
            Logger.d(i + ": " + allIcons.valueAt(i));
        }
    }

    public PayChannelList() {
        allIcons = new SparseArray<>();
    }

}
