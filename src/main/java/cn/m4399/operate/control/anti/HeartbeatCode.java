/*
 * Lists heartbeat outcomes: codes the anti server returns and local error kinds.
 */
package cn.m4399.operate.control.anti;

enum HeartbeatCode {
    // Anti server respond code.
    ANTI_DISABLE,
    ANTI_ENABLE,
    ANTI_CD_TOAST,
    ANTI_CD10,
    ANTI_NOGAME,
    // Error code.
    ARG_ERR,
    TOKEN_ERR,
    SERVER_ERR,
    NETWORK_ERR,
    JSON_ERR,
    OTHER;

    /**
     * Maps 100, 200 to 203 and 401 to 403; any other value gives OTHER, for example 404, or 0 when
     * the JSON code is missing and optInt returns its default.
     */
    static HeartbeatCode fromCode(int code) {
        HeartbeatCode result = OTHER;
        switch (code) {
            case 100:
                result = ANTI_DISABLE;
                break;
            case 200:
                result = ANTI_ENABLE;
                break;
            case 201:
                result = ANTI_CD_TOAST;
                break;
            case 202:
                result = ANTI_CD10;
                break;
            case 203:
                result = ANTI_NOGAME;
                break;
            case 401:
                result = ARG_ERR;
                break;
            case 402:
                result = TOKEN_ERR;
                break;
            case 403:
                result = SERVER_ERR;
                break;
            default:
                break;
        }
        return result;
    }
}
