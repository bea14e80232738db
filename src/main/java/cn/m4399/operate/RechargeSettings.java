package cn.m4399.operate;

/**
 * 充值模块的设置：游戏标识、区服、横竖屏、金额锁定与超额支付。由 RechargeSettingsBuilder.build 装入单例。
 */
public class RechargeSettings {
    private static RechargeSettings instance = new RechargeSettings();

    private boolean supportExcess;
    private String gameUnion = "";
    private String gameName = "";
    private int orientation;
    private boolean featureEnabled;
    private String serverId = "";
    private boolean settingsSet;

    public static RechargeSettings getInstance() {
        return instance;
    }

    public boolean isSupportExcess() {
        return supportExcess;
    }

    public void setSupportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
    }

    public String getGameUnion() {
        return gameUnion;
    }

    public String getGameName() {
        return gameName;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public String getServerId() {
        return serverId;
    }

    public boolean isSettingsSet() {
        return settingsSet;
    }

    public static class RechargeSettingsBuilder {
        private final RechargeSettings settings = new RechargeSettings();

        public RechargeSettingsBuilder setSupportExcess(boolean supportExcess) {
            settings.supportExcess = supportExcess;
            return this;
        }

        public RechargeSettingsBuilder setGameUnion(String gameUnion) {
            settings.gameUnion = gameUnion;
            return this;
        }

        public RechargeSettingsBuilder setGameName(String gameName) {
            settings.gameName = gameName;
            return this;
        }

        public RechargeSettingsBuilder setOrientation(int orientation) {
            settings.orientation = orientation;
            return this;
        }

        public RechargeSettingsBuilder setFeatureEnabled(boolean enabled) {
            settings.featureEnabled = enabled;
            return this;
        }

        public RechargeSettingsBuilder setServerId(String serverId) {
            settings.serverId = serverId;
            return this;
        }

        public RechargeSettings build() {
            settings.settingsSet = true;
            instance = settings;
            return settings;
        }
    }
}
