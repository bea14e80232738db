/*
 * Describes one payment option shown in a list, built from a JSON method entry and a channel id.
 * Its flags, such as enabled, recommended, special and feeExcluded, come from membership in
 * PayBlacklist's channel sets. Further channels can be merged into one option with addChannel,
 * which extends the set of ids, the allowed amounts and the shutdown text. Amount checks parse the
 * comma- or hyphen-separated allowMoney string. sortIndex is set from outside and doubles as the
 * status and coupon mode.
 */
package cn.m4399.recharge.model;

import cn.m4399.operate.ConfigLoader;
import cn.m4399.operate.PayBlacklist;
import cn.m4399.operate.PayChannelRegistry;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ResourceUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 支付选项 (在具体窗口中充当列表中的一个元素)。
 * 
 * 一个支付选项可能包含多个支付方式。
 */
public class PayIco {
	public String sdkName;
	public int rank;

	private int id;
	public Set<Integer> supportedIds;

        // 是否可用
	public boolean enabled;

	public String handMoney, allowMoney;
	public String iconName, iconUrl;
	public String startTime, endTime;
	public String shutdownTip;

        private String intro;// 说明
	private int sortIndex;// 排列号
	private boolean special;// 是否是特殊图标
	public boolean recommended;// 是否推荐
	public boolean feeExcluded;// 金额不含通信费（短信类）
	private int type;// sdk_pay_type
	private String label;// 自定义标签
	
	/**
	 * Starts with one channel id in supportedIds, which addChannel can later grow.
	 */
	public PayIco(int codePayMethod, JSONObject method) {
		sdkName = method.optString("sdk_name");
		rank = method.optInt("sdk_rank");
		id = codePayMethod;
		// 支持的支付方式 Id 集合
		supportedIds = new HashSet<Integer>();
		supportedIds.add(codePayMethod);

		enabled = true;
		// Third-party channels are disabled when the loaded config reports version -1, and every
		// other channel stays enabled.
		if (PayBlacklist.thirdPartyChannels.contains(codePayMethod)) {
			int version = ConfigLoader.getInstance().getVersion();
			if (version == -1) {
				enabled = false;
			}
		}
		// 图标信息
		this.iconUrl = method.optString("ico_url");
		// Takes the text after the last '/'. With no slash, lastIndexOf returns -1, so the whole
		// URL string is used.
		this.iconName = iconUrl.substring(iconUrl.lastIndexOf('/') + 1);

		handMoney = method.optString("sdk_hand_money");
		allowMoney = method.optString("sdk_allow_money");
		// 停用提示
		if (method.isNull("shutdown")) {
			shutdownTip = String.format(
					ResourceUtils.getString("m4399_rec_mt_title"),
					method.optString("name"));
		} else {
			shutdownTip = method.optString("shutdown");
		}
		startTime = method.optString("starttime");
		endTime = method.optString("endtime");
		this.intro = method.optString("introduction");
		// 是否推荐
		this.recommended = PayBlacklist.thirdPartyChannels.contains(codePayMethod) ||
				PayBlacklist.defaultChannel == codePayMethod;

		// 特殊图标
		this.special = PayBlacklist.pingChannels.contains(codePayMethod) || PayBlacklist.ctlChannels.contains(codePayMethod);
		this.feeExcluded = PayBlacklist.thirdPartyChannels.contains(codePayMethod);
		this.type = method.optInt("sdk_pay_type");
		this.label = method.optString("label");
	}

        /**
         * Get enabled for displaying.
         *
         * @return Whether is enabled.
         */
	public boolean isUsable() {
		boolean usable = true;
		for (int imId : supportedIds) {
			PayMethod method = PayChannelRegistry.get(imId);
			if (method == null) {
				continue;
			}
			if (usable && method.isAvailable()) {
				usable = true;
			} else {
				usable = false;
			}
		}
		return usable;
	}

	/**
	 * A channel that is already present is ignored, which stops its amounts and tip from being
	 * appended twice. New amounts are joined with a comma and tips with a newline.
	 */
	public void addChannel(int channel, String allowMoney, String shutdownTip) {
		if (!supportedIds.contains(channel)) {
			this.allowMoney += "," + allowMoney;
			this.shutdownTip += "\n" + shutdownTip;
			supportedIds.add(channel);
		}
	}

	@Override
	public String toString() {
		return "PayIco: [" + sdkName + ", " + rank + ", "
				+ supportedIds.toString() + ", " + enabled + ", " + handMoney
				+ ", " + allowMoney + ", " + iconName + ", " + iconUrl + ", "
				+ startTime + ", " + endTime + ", " + shutdownTip + "]";
	}

	public boolean isAllowedAmount(String testAmount) {
		return ParseUtils.isAmountAllowed(testAmount, allowMoney);
	}

	public boolean isAllowedAmount(int testAmount) {
		String check = String.valueOf(testAmount);
		return ParseUtils.isAmountAllowed(check, allowMoney);
	}

        /**
         * Treats every number in allowMoney as a possible bound and compares the amount with the
         * largest. For example, "10-500,1000" gives 10, 500 and 1000, so the max is 1000 and 800
         * passes. Tokens that do not parse count as 0.
         */
        public boolean isWithinLimit(int amount) {
            if (allowMoney != null) {
                int max = -1;
                for (String token : allowMoney.split(",|-")) {
                    max = max > ParseUtils.toInt(token, 0) ? max : ParseUtils.toInt(token, 0);
                }

                return amount <= max;
            }

            return false;
        }

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public String getIntro() {
		return intro;
	}

	public boolean isSpecial() {
		return special;
	}

	public int getId() {
		return id;
	}

	// 需要下一步填写卡号密码的支付方式
	public boolean hasNextStep() {
		// Only channels in the ctl set require a further input step.
		return PayBlacklist.ctlChannels.contains(id);
	}

	// sortIndex 存的是 PayChannelList.refreshIcons 按配置（stat、时段、金额范围）与订单金额定的状态：
	// -2 维护中，-1 不支持此金额，0 可用，2 不可用券，3 券可转换（不是 sdk_rank）
	public int getStatus() {
		return sortIndex;
	}

	public int getCouponMode() {
		return sortIndex;
	}

	/**
	 * Same check as isAllowedAmount on the string form of the amount.
	 */
	public boolean supports(String amount) {
		return isAllowedAmount(amount);
	}

	public int getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}
}
