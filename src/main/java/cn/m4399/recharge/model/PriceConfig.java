package cn.m4399.recharge.model;

/**
 * 充值金额换算：1 元折合的游戏币数与其单位。
 */
public class PriceConfig {
    private final int rate;
    private final String unit;

    public PriceConfig(int rate, String unit) {
        this.rate = rate;
        this.unit = unit;
    }

    public int getRate() {
        return rate;
    }

    public String getUnit() {
        return unit;
    }
}
