/*
 * Scans the app's own APK on a background thread for a zero-size directory entry whose name
 * contains "assets/m4399", and takes the channel name from that path. On the main thread, the
 * result is stored in the game info. An empty string is stored if no entry matches or reading
 * fails.
 */
package cn.m4399.operate.control.initilize;

import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import cn.m4399.operate.SdkContext;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Load the current channel
 */

class ChannelLoadTask extends AsyncTask<String, Integer, String> {

    @Override
    protected String doInBackground(String... params) {
        try {
            ApplicationInfo appInfo = SdkContext.getInstance().getContext()
                    .getApplicationInfo();
            if (appInfo != null) {
                String sourceDir = appInfo.sourceDir;

                ZipFile zipFile = new ZipFile(sourceDir);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = entries.nextElement();
                    String channel = zipEntry.getName();
                    if (zipEntry.isDirectory() && zipEntry.getSize() == 0
                            && channel.contains("assets/m4399")) {
                        // Takes the text between the first underscore and the last slash; for
                        // example "assets/m4399_abc/" gives "abc".
                        channel = channel.substring(channel.indexOf('_') + 1,
                                channel.lastIndexOf("/"));
                        // The zip is closed on the match path as well as after the loop, but not
                        // when an IOException is thrown.
                        zipFile.close();
                        return channel;
                    }
                }
                zipFile.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // This empty string becomes the stored channel whenever nothing matched.
        return "";
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        String channel = result;
        SdkContext.getInstance().getGameInfo().setChannel(channel);

    }
}
