/*
 * Holds display and limit data for one payment method. Defaults are taken from string resources,
 * and the JSON constructor then overrides them. The three display names all come from the sdk name
 * plus a resource suffix.
 */
package cn.m4399.recharge.model;

import cn.m4399.operate.ResourceUtils;

import org.json.JSONObject;

/**
 * 支付方式相关信息
 */
public class PayType {
	public String payName, payDesc, unit, fullName, shortName, displayName, hotline;
	public String sdkName, handMoney, allowMoney, helpUrl, intro, unknownError, shutdownTip;
	public String startTime, endTime;
	public int rank, payType, stat, finishTime;
	public double tip;

	/**
	 * Sets the unit and hotline from resources. The JSON-based fields stay null here.
	 */
	public PayType() {
		payName = "";// 支付方式名称
		payDesc = "";// 充值说明文字
		unit = ResourceUtils.getString("m4399_rec_unit_yuan");
		fullName = "";// 全称
		shortName = "";// 简称
		displayName = "";// 显示名称

		// 默认客服电话
		hotline = ResourceUtils.getString("m4399_rec_hotline_4399");
	}

	public PayType(JSONObject method) {
		// Runs the default constructor first, so the resource hotline is already set when
		// sdk_telphone is null.
		this();
		sdkName = method.optString("sdk_name");
		rank = method.optInt("sdk_rank");
		payType = method.optInt("sdk_pay_type", 0);
		tip = method.optDouble("tip", 0.0);
		handMoney = method.optString("sdk_hand_money");
		allowMoney = method.optString("sdk_allow_money");
		hotline = method.isNull("sdk_telphone") ? hotline
				: method.optString("sdk_telphone");
		// Turns each literal backslash-n sequence in the JSON text into a real newline.
		intro = method.optString("intro").replace("\\n", "\n");
		helpUrl = method.optString("helpurl");
		// finishTime falls back to 15 when the key is absent.
		finishTime = method.optInt("sdk_finish_time", 15);
		unknownError = method.optString("sdk_unknow_err");
		stat = method.optInt("stat");
		if (method.isNull("shutdown")) {
			shutdownTip = String.format(
					ResourceUtils.getString("m4399_rec_mt_title"),
					method.optString("name"));
		} else {
			shutdownTip = method.optString("shutdown");
		}
		// startTime and endTime stay null unless the JSON holds a non-null value for them.
		if (!method.isNull("starttime")) {
			startTime = method.optString("starttime");
		}
		if (!method.isNull("endtime")) {
			endTime = method.optString("endtime");
		}

        // 由 sdk 名称生成各类名称
		fullName = sdkName + ResourceUtils.getString("m4399_rec_ins_suffix");
		shortName = fullName;
		displayName = fullName;
	}

	@Override
	public String toString() {
		return "PayType: [" + payName + ", " + payDesc + ", " + unit + ", "
				+ fullName + ", " + shortName + ", " + displayName + ", "
				+ hotline + ", " + sdkName + ", " + rank + ", " + payType
				+ ", " + tip + ", " + handMoney + ", " + allowMoney + ", "
				+ intro + ", " + helpUrl + ", " + finishTime + ", "
				+ unknownError + ", " + stat + ", " + shutdownTip + ", "
				+ startTime + ", " + endTime + ", " + "]";
	}
}
