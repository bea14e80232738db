/*
 * Maps the numeric payment result codes 1, 2 and 3 to enum constants whose toString is a localized
 * status message read from string resources.
 */
package cn.m4399.recharge.model;

import cn.m4399.operate.ResourceUtils;

public enum PayState {
    SUCCESS(1), FAILED(2), PROCESSING(3);

    private String message;
    private int code;

    /**
     * The message is looked up once, when the enum class initialises, so the resource lookup must
     * already work by the first use of PayState.
     */
    private PayState(int code) {
        this.code = code;
        switch (code) {
            case 1:
                message = ResourceUtils.getString("m4399_rec_refresh_pay_state_success");
                break;
            case 2:
                message = ResourceUtils.getString("m4399_rec_refresh_pay_state_failed");
                break;
            case 3:
                message = ResourceUtils.getString("m4399_rec_refresh_pay_state_processing");
                break;
        }
    }

    // int to Enum
    public static PayState fromCode(int flag) {
        // Codes outside 1 to 3 give null, so callers must check the result.
        switch (flag) {
            case 1:
                return SUCCESS;
            case 2:
                return FAILED;
            case 3:
                return PROCESSING;
            default:
                return null;
        }
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return message;
    }
}
