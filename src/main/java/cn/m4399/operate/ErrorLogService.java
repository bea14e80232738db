/*
 * Declares one endpoint getter, tagged by ApiMethod with an error-log collection method name.
 */
package cn.m4399.operate;

public interface ErrorLogService {
    @ApiMethod(value = "alipay.security.errorLog.collect")
    public String getErrorLogEndpoint();
}
