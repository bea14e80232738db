/*
 * Holds nine string settings read once from a JSON object given to the constructor. Getters return
 * them unchanged.
 */
package cn.m4399.operate;

import org.json.JSONObject;

public class GameAssistConfig {

    private String websiteAction;
    private String gameCircleAction;
    private String strategyAction;
    private String recommend;
    private String video;
    private String giftAction;
    private String gameCircleWap;
    private String giftWap;
    private String strategyWap;

    public GameAssistConfig(JSONObject json) {
        // optString gives "" for a missing key, so these fields are never null. Only
        // gameCircleAction differs.
        websiteAction = json.optString("game_assist_website_action");
        // isNull is true for an absent key or an explicit JSON null. In both cases
        // gameCircleAction stays null instead of getting a string from optString, so callers must
        // handle null for this field only.
        if (!json.isNull("game_assist_game_circle_action")) {
            gameCircleAction = json.optString("game_assist_game_circle_action");
        }
        strategyAction = json.optString("game_assist_strategy_action");
        recommend = json.optString("game_assist_recommend");
        video = json.optString("game_assist_vedio");
        giftAction = json.optString("game_assist_gift_action");
        gameCircleWap = json.optString("game_assist_game_circle_wap");
        giftWap = json.optString("game_assist_gift_wap");
        strategyWap = json.optString("game_assist_strategy_wap");
    }

    public String getWebsiteAction() {
        return websiteAction;
    }

    public String getGameCircleAction() {
        return gameCircleAction;
    }

    public String getStrategyAction() {
        return strategyAction;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getVideo() {
        return video;
    }

    public String getGiftAction() {
        return giftAction;
    }

    public String getGameCircleWap() {
        return gameCircleWap;
    }

    public String getGiftWap() {
        return giftWap;
    }

    public String getStrategyWap() {
        return strategyWap;
    }
}
