package cn.m4399.operate.control.onekey.api;

import cn.m4399.operate.ResultCode;

/**
 * Result codes used in LoginNonPassword.
 */
public final class Code extends ResultCode {
}
