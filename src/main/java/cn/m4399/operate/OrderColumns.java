/*
 * Holds the order id prefix, "porder_" followed by the game union value, computed once when the
 * class initializes.
 */
package cn.m4399.operate;

import android.provider.BaseColumns;

public final class OrderColumns implements BaseColumns {

  /**
   * 拼接订单前缀：“porder_游戏ID”
   */
  public static final String orderIdPrefix =
      "porder_" + RechargeSettings.getInstance().getGameUnion();
}
