/*
 * Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.api.util), a vendor
 * library that can't be had: a helper of its HttpRequester, the record of each request, by its reqId.
 */
package cn.com.chinatelecom.account.api.util;

import java.util.HashMap;
import java.util.Map;

public class ReportManager {
    private static final Map<String, Reporter> reporters = new HashMap<String, Reporter>();

    public static synchronized Reporter getReporter(String reqId) {
        Reporter reporter = reporters.get(reqId);
        if (reporter == null) {
            reporter = new Reporter();
            reporters.put(reqId, reporter);
        }
        return reporter;
    }

    public static void report(String reqId, String content, String msg) {
        Reporter reporter = getReporter(reqId).setMessage(msg);
        reporter.content = content;
    }

    public static class Reporter {
        public String content;
        public String message;
        public int status;
        public int errorCode;
        public String errorMessage;

        public Reporter setStatus(int status) {
            this.status = status;
            return this;
        }

        public Reporter setMessage(String message) {
            this.message = message;
            return this;
        }

        public Reporter setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Reporter setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }
    }
}
