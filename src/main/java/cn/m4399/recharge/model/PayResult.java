/*
 * Carries the outcome of a payment flow and can be passed between Android components as a
 * Parcelable. Result codes map to string resource names in the static MESSAGES table, and
 * getMessage resolves them to text. Two prebuilt results cover user cancellation and a repeated
 * order mark. Success and processing are decided only by the code.
 */
package cn.m4399.recharge.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.m4399.operate.ResourceUtils;

/**
 * 支付流程结果，携带的信息包括：<br/>
 * 1. code：结果代码 <br/>
 * 2. title：标题 <br/>
 * 3. type：类型 <br/>
 * 4. detail：详细信息 <br/>
 * 5. extraInfo：支付结果的描述信息。
 */
public class PayResult implements Parcelable {
	private int type;
	private int code;
	private String title;
	private String detail;
	private String extraInfo = "";

	/**
	 * The default result uses type 68, the type used by the two constants below, and code -1,
	 * which is absent from MESSAGES.
	 */
	public PayResult() {
		type = 68;
		code = -1;
		title = "";
		detail = "";
	}

	/**
	 * Title and extra text are resolved from resources when the class is loaded, and detail is
	 * null.
	 */
	public static final PayResult CANCELLED = new PayResult(
			68, 6001,
			ResourceUtils.getString("m4399_rec_result_user_canclled"), null,
			ResourceUtils.getString("m4399_rec_result_recharge_cancel"));

	public static final PayResult REPEAT_MARK = new PayResult(
			68, 4002,
			ResourceUtils.getString("m4399_rec_result_mark_repeat"), null,
			ResourceUtils.getString("m4399_rec_sms_hint_prefix")
					+ ResourceUtils.getString("m4399_rec_result_mark_repeat_warmtips"));

	/**
	 * prompt is stored as title and tips as detail.
	 */
	public PayResult(int type, int code, String prompt, String tips,
			String extraInfo) {
		this.type = type;
		this.code = code;
		this.title = prompt;
		this.detail = tips;
		this.extraInfo = extraInfo;
	}

	/**
	 * Keys are result codes and values are resource names. getMessage resolves these names to
	 * text.
	 */
	public static final SparseArray<String> MESSAGES = new SparseArray<String>();
	static {
		MESSAGES.put(3002,
				"m4399_rec_result_no_network");
		MESSAGES.put(3003,
				"m4399_rec_result_faile_fetch_online_date");

		MESSAGES.put(0x2328, "m4399_rec_result_success");
		MESSAGES.put(0x2329, "m4399_rec_result_on_process");
		MESSAGES.put(0x232a, "m4399_rec_result_order_submitted_tips");

		MESSAGES.put(4009, "m4399_rec_result_order_error");
		MESSAGES.put(4000, "m4399_rec_result_system_abnormal");
		MESSAGES.put(4001, "m4399_rec_result_error_data");
		MESSAGES.put(4002,
				"m4399_rec_result_mark_repeat");
		MESSAGES.put(6001,
				"m4399_rec_result_user_canclled");
		MESSAGES.put(6002, "m4399_rec_result_failed_pay");

		MESSAGES.put(0x1b59, "m4399_rec_result_failed_pay_online");
		MESSAGES.put(0x1b5a, "m4399_rec_result_failed_exchange_youbi");
		MESSAGES.put(0x1b5b, "m4399_rec_result_miss_result");
		MESSAGES.put(0x1b5c, "m4399_rec_result_send_sms_failed");

		MESSAGES.put(7020, "m4399_rec_result_failed_unknown");
	}

	/**
	 * The name found for the code is turned into text. If that lookup throws, the generic
	 * unknown-failure text is returned instead.
	 */
	public static String getMessage(int code) {
		try {
			return ResourceUtils.getString(MESSAGES.get(code));
		} catch (Exception e) {
			return ResourceUtils.getString("m4399_rec_result_failed_unknown");
		}
	}

	public boolean isSuccess() {
		// Matches the code that MESSAGES maps to the success resource.
		return code == 0x2328;
	}

	public boolean isProcessing() {
		// Matches either of the two codes that MESSAGES maps to the in-progress and
		// order-submitted resources.
		return code == 0x2329 || code == 0x232a;
	}

	public int getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getDetail() {
		return detail;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	@Override
	public String toString() {
		return "Result: [" + code + ", " + title + ", " + type + ", " + detail
				+ ", " + extraInfo + "]";
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them. Changing one order without
	 * the other would scramble the fields.
	 */
	public PayResult(Parcel source) {
		type = source.readInt();
		code = source.readInt();
		title = source.readString();
		detail = source.readString();
		extraInfo = source.readString();
	}

	/**
	 * Required by Parcelable so Android can rebuild PayResult instances and arrays from a Parcel.
	 */
	public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
		public PayResult[] newArray(int size) {
			return new PayResult[size];
		}

		public PayResult createFromParcel(Parcel source) {
			return new PayResult(source);
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(code);
		dest.writeString(title);
		dest.writeString(detail);
		dest.writeString(extraInfo);
	}
}
