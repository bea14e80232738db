/*
 * Maps a popup type string from the server to a PopupType.
 */
package cn.m4399.operate.control.anti;

public enum PopupType {
    // 退出游戏
    EXIT_GAME,
    // 未完善信息
    IMPROVE_INFO,
    // 切换账号
    SWITCH_ACCOUNT,
    // 关闭弹窗 (默认)
    CLOSE_POPUP,
    // 新版弹窗
    NEW_POPUPS;

    /**
     * Unknown strings fall back to CLOSE_POPUP. A null value throws NullPointerException, because
     * a switch on a String calls hashCode.
     */
    public static PopupType fromValue(String value) {
        switch (value) {
            case "exit_game":
                return EXIT_GAME;
            case "wssfxx":
                return IMPROVE_INFO;
            case "switch_account":
                return SWITCH_ACCOUNT;
            case "new_popups":
                return NEW_POPUPS;
            default:
                return CLOSE_POPUP;
        }
    }
}
