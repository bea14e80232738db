/*
 * Holds the payment notice text and button settings read from a JSON object by parse. A fresh
 * instance has null strings and zero numbers until parse is called with a non-null object. After
 * that, only the getters are used.
 */
package cn.m4399.recharge.model;

import org.json.JSONObject;

/**
 * 支付配置提示对象
 */
public class PayNotice {
    /**
     * 一般提示语
     */
    private String tips;
    /**
     * 是否显示更多
     */
    private boolean showDetail;

    /**
     * 更多连接
     */
    private String detailUrl;
    /**
     * 按钮个数
     */
    private int buttonNum;
    /**
     * 论坛ID
     */
    private int forumsId;
    /**
     * 按钮1标题内容
     */
    private String button1Content;
    /**
     * 按钮2标题内容
     */
    private String button2Content;

    /**
     * 解析提示语
     */
    public void parse(JSONObject jsonObject) {
        // A null object returns early and leaves any values from an earlier parse in place.
        if (jsonObject == null)
            return;
        /**
         * 一次限额提示语（未使用）
         */
        String oneLimitMoney = jsonObject.optString("one_limit_money");
        /**
         * 每月限额提示语（未使用）
         */
        String monthLimitMoney = jsonObject.optString("month_limit_money");
        /**
         * 一般提示语
         */
        this.tips = jsonObject.optString("tips");
        /**
         * 是否显示更多
         */
        this.showDetail = jsonObject.optInt("is_show_detail") == 1;

        /**
         * 更多连接
         */
        this.detailUrl = jsonObject.optString("detail_url");
        /**
         * 按钮个数
         */
        this.buttonNum = jsonObject.optInt("button_num");
        /**
         * 论坛ID
         */
        this.forumsId = jsonObject.optInt("forums_id");
        /**
         * 按钮1标题内容
         */
        this.button1Content = jsonObject.optString("button1_content");
        /**
         * 按钮2标题内容
         */
        this.button2Content = jsonObject.optString("button2_content");
    }

    public String getTips() {
        return tips;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public int getButtonNum() {
        return buttonNum;
    }

    public int getForumsId() {
        return forumsId;
    }

    public String getButton1Content() {
        return button1Content;
    }

    public String getButton2Content() {
        return button2Content;
    }
}
