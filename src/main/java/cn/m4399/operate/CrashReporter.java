/*
 * Uploads one crash log file as a POST body and deletes the file when the server answers 200. The
 * constructor stores the file and immediately starts an UploadTask thread, so the upload runs in
 * the background as soon as the reporter exists. Any exception is printed and the file is left on
 * disk.
 */
package cn.m4399.operate;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 上报异常日志到服务端. 先上报，上报成功后删除异常文件.
 */
public class CrashReporter {

    /**
     * Read by the UploadTask thread. It is set in the constructor before the thread starts, so the
     * thread always sees it.
     */
    private File crashFile;

    public CrashReporter(String url, File f) {
        crashFile = f;

        new UploadTask(url).start();
    }

    /**
     * A non-static inner class, so run() reaches the enclosing reporter's crashFile directly.
     */
    public class UploadTask extends Thread {
        String url;

        UploadTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(this.url);
                // The https branch only differs in the cast. Both branches receive identical
                // settings below.
                if (url.getProtocol().toLowerCase().equals("https")) {
                    HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                    connection = https;
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }

                // Each phase gets up to 6000 ms before a timeout exception ends the attempt and
                // keeps the file.
                connection.setConnectTimeout(6000);
                connection.setReadTimeout(6000);
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                connection.setRequestProperty("Content-Type", "text/html");
                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestProperty("Charsert", "UTF-8");
                connection.connect();

                OutputStream dos = connection.getOutputStream();
                DataInputStream is = new DataInputStream(new FileInputStream(crashFile));
                byte[] bufferOut = new byte[1024];
                int count;
                // read returns -1 at end of file, and only count bytes are written. A 2500-byte
                // file goes out as 1024, 1024 and 452 bytes.
                while ((count = is.read(bufferOut)) != -1) {
                    dos.write(bufferOut, 0, count);
                }
                is.close();

                dos.flush();
                dos.close();

                // Waits for the server's reply. The file is removed only on exactly 200, so any
                // other status keeps it.
                int res = connection.getResponseCode();
                if (res == 200) {
                    boolean suc = crashFile.delete();
                    Logger.debug("delete exception file success? %s: %s", suc, crashFile.getAbsoluteFile());
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block releases the connection whether the upload succeeded, failed
                // or threw.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
