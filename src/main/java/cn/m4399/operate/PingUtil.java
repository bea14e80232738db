/*
 * Measures round-trip time to a host by running the system ping command once and reading the time
 * value from its output. ping checks network availability, starts the process and destroys it
 * afterwards. parseProcessLatency reads the output within a one-second wait limit. Both return -1
 * when no time can be read.
 */
package cn.m4399.operate;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingUtil {

    public static int ping(Context ctx, String address) {
        int delay = -1;
        try {
            if (!ClipboardUtils.isNetworkAvailable(ctx)) {
                Logger.info("[Ping] sdk has not active network");
                return -1;
            }

            // Sends a single echo request to the given address.
            Process process = Runtime.getRuntime().exec("ping -c 1 -w 100 " + address, null, null);
            try {
                delay = parseProcessLatency(process);
            } finally {
                process.destroy();
            }

        } catch (IOException e) {
            Logger.info("[Ping]Fail: IOException:" + e.getMessage());
        }
        return delay;
    }

    public static int parseProcessLatency(Process process) {
        int delay = -1;
        StringBuffer echo = new StringBuffer();
        boolean isComplete = false;
        try {
            InputStream input = process.getInputStream();
            // 读取结果
            long start = System.currentTimeMillis();
            // The one-second limit only covers waiting for output to appear. Once some is
            // available, reading runs until the stream ends.
            while (!isComplete) {
                long end = System.currentTimeMillis();
                long tsp = end - start;
                if (tsp > 1000) {
                    // 超过1000毫秒则直接跳出
                    return delay;
                }
                if (input.available() > 0) {
                    BufferedReader in = null;
                    in = new BufferedReader(new InputStreamReader(input));
                    String tmpStr = "";
                    while ((tmpStr = in.readLine()) != null) {
                        echo.append(tmpStr);
                    }
                    isComplete = true;
                    // Output without "time=" still ends the loop, leaving -1.
                    if (echo.toString().contains("time=")) {
                        String key = "time=";
                        int startPos = echo.indexOf(key);
                        // Takes the text between "time=" and the next "ms". For "time=23.4 ms"
                        // that is "23.4 ", which parseDouble trims to 23.4 and the cast truncates
                        // to 23.
                        int endPos = echo.indexOf("ms", startPos);
                        String timeStr = echo.substring(startPos + key.length(), endPos);
                        double dt = Double.parseDouble(timeStr);
                        delay = (int) dt;
                        return delay;
                    }
                }
            }
        } catch (IllegalThreadStateException e) {
            Logger.info("[Ping]Fail: InterruptedException:" + e.getMessage());
        } catch (Exception e) {
            // Any exception, including a number that cannot be parsed, is logged and gives -1.
            Logger.info("[Ping]doWaitFor(): unexpected exception - " + e.getMessage());
        }
        return delay;
    }
}
