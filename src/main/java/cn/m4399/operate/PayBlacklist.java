/*
 * Static lookup tables of channel numbers, filled once by the static initializer when the class
 * loads. isBlocked tests a string code against the private blockedCodes set, while the integer
 * sets and the channelIds array are public, mutable and shared by every caller.
 */
package cn.m4399.operate;

import java.util.HashSet;

public final class PayBlacklist {
    public static int defaultChannel = -1;

    private static final HashSet<String> blockedCodes = new HashSet();
    public static int[] channelIds = new int[]{161, 162, 163};
    public static HashSet<Integer> ctlChannels = new HashSet();
    public static HashSet<Integer> pingChannels;
    public static HashSet<Integer> thirdPartyChannels;
    // 不直达的支付方式、游币支付方式 id、发短信前需确认的支付方式（由配置决定，默认无）
    public static HashSet<Integer> blockedIds = new HashSet<Integer>();
    public static int youbiPayId = -1;
    public static int smsConfirmChannel = -1;

    /**
     * Exact string match only: "77" is blocked, but "077" or " 77" is not, and null returns false.
     */
    public static boolean isBlocked(String str) {
        return blockedCodes.contains(str);
    }

    static {
        blockedCodes.add("0");
        blockedCodes.add("39");
        blockedCodes.add("54");
        blockedCodes.add("160");
        blockedCodes.add("161");
        blockedCodes.add("162");
        blockedCodes.add("163");
        blockedCodes.add("77");
        blockedCodes.add("79");
        blockedCodes.add("80");
        blockedCodes.add("149");

        blockedCodes.add("116");
        blockedCodes.add("117");
        blockedCodes.add("118");

        blockedCodes.add("126");
        blockedCodes.add("136");
        blockedCodes.add("222");

        thirdPartyChannels = new HashSet();
        thirdPartyChannels.add(79);
        thirdPartyChannels.add(80);
        thirdPartyChannels.add(149);
        thirdPartyChannels.add(116);
        thirdPartyChannels.add(118);
        thirdPartyChannels.add(117);

        // pingChannels and ctlChannels both start with the three ids in channelIds, and
        // ctlChannels also adds 160 and 222.
        pingChannels = new HashSet();
        pingChannels.add(161);
        pingChannels.add(162);
        pingChannels.add(163);

        ctlChannels.add(161);
        ctlChannels.add(162);
        ctlChannels.add(163);

        ctlChannels.add(160);
        ctlChannels.add(222);
    }
}
