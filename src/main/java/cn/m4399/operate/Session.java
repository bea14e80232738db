/*
 * Read-only view of a session: its id, account, config and whether it is still valid.
 */
package cn.m4399.operate;

public interface Session {
    String getId();

    TaskExecutor getAccount();

    ResponseData getConfig();

    boolean isValid();
}
