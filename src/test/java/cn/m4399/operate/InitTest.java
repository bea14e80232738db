package cn.m4399.operate;

import android.app.Dialog;
import android.widget.TextView;
import android.view.ViewGroup;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.m4399.common.control.BaseDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class InitTest extends SdkTest {

    @Test
    public void initWithoutSessionFinishesWithNobodyLoggedIn() {
        init(false);
        assertEquals("[init false ]", heard.toString());
        assertFalse(OperateCenter.getInstance().isLogin());
        assertEquals("Test Game", SdkContext.getInstance().getGameInfo().getGameName());
        assertNull(debugNotice());
    }

    @Test
    public void initRestoresAndValidatesTheSavedSession() {
        String state = saveSession("alice");
        init(false);
        assertEquals("[init true alice]", heard.toString());
        assertEquals(server.accounts.get("alice").uid, initUser.getUid());
        assertEquals(state, SdkContext.getInstance().getUserInfo().getState());
        assertTrue(OperateCenter.getInstance().isLogin());
    }

    @Test
    public void sessionRefusedByTheServerLeavesNobodyLoggedIn() {
        saveSession("bob");
        server.sessions.clear();
        init(false);
        assertEquals("[init false ]", heard.toString());
        assertFalse(OperateCenter.getInstance().isLogin());
        assertEquals("", SdkContext.getInstance().getUserInfo().getState());
    }

    @Test
    public void debugConfigShowsTheDebugNotice() {
        init(true);
        Dialog notice = debugNotice();
        assertTrue(notice.isShowing());
        ViewGroup root = (ViewGroup) notice.findViewById(android.R.id.content);
        String title = ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(title, title.endsWith("2.34.0.12"));
    }

    @Test
    public void initReadsTheChannelFromTheApk() throws Exception {
        File apk = File.createTempFile("game", ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/m4399_20311/"));
        zip.close();
        activity.getApplicationInfo().sourceDir = apk.getPath();
        init(false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "20311".equals(SdkContext.getInstance().getGameInfo().getChannel());
            }
        });
        apk.delete();
    }

    private static Dialog debugNotice() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BaseDialog) {
                return dialog;
            }
        }
        return null;
    }
}
