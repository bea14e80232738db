/*
 * Checked exception with no fields and only the implicit default constructor.
 */
package cn.m4399.recharge.model;

public class RechargeException extends Exception {
}
