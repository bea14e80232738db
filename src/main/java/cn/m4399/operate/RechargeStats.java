package cn.m4399.operate;

/**
 * 充值过程的统计，写入日志。
 */
public class RechargeStats {

    public static void recordPrepare() {
        Logger.info("Recharge prepared, launch times: %d", LaunchRecord.getTimes());
    }

    public static void recordYoubiBalance(String balance) {
        Logger.info("Youbi balance: %s", balance);
    }
}
