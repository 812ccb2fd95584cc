/*
 * Calls IfcaPlugins actions directly through execute, the way a web page would. The screen is a
 * CordovaWebActivity opened on the test server's repair page. Each answer is recorded as an
 * "ok"/"error" string by Page, a CallbackContext subclass. The call helper clears the page's
 * answers, runs one action, idles the main looper and returns the latest answer. Actions that
 * answer later are then polled with waitFor on page.last(). The tests cover app info and token
 * refresh, badges and the event log, toolbar and window actions, the routing of late answers, file
 * actions kept inside the app folders, and the page's key-value storage.
 */
package com.dalteto.zhdc_mobile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.CordovaWebActivity;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.utils.FileUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.ifcaplugins.IfcaPlugins;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IfcaPluginsTest extends TestSupport {

    /** What reaches the page: "ok <message>" or "error <message>" per answer. */
    static class Page extends CallbackContext {
        /**
         * Plugin threads add answers while the test thread reads and clears them. Every access
         * therefore goes through the Page monitor: both methods are synchronized, and call()
         * clears the list under the same lock.
         */
        final List<String> answers = new ArrayList<>();

        Page(SystemWebView view) {
            // Every Page uses the same callback id. Answers are told apart by which Page object
            // the plugin calls, not by the id.
            super("IfcaPlugins1", view.getCordovaWebView());
        }

        @Override
        public synchronized void sendPluginResult(PluginResult result) {
            // String results use getStrMessage, so they carry no JSON quotes. Other results use
            // Cordova's encoded form; for example, an int result of 1 gives "1", which makes "ok
            // 1".
            String message = result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
            // getStatus returns an int, so it is compared with the ordinal of OK. Any other
            // status, NO_RESULT included, is recorded as "error ".
            answers.add((result.getStatus() == PluginResult.Status.OK.ordinal() ? "ok " : "error ") + message);
        }

        synchronized String last() {
            // Returns "" when nothing has answered yet, which is what the waitFor conditions test
            // with isEmpty().
            return answers.isEmpty() ? "" : answers.get(answers.size() - 1);
        }
    }

    private CordovaWebActivity web;
    private IfcaPlugins plugin;
    private Page page;

    private void openWebScreen() {
        // The user must be logged in before the screen opens, because getAppInfoFunc later reports
        // the user name and token.
        ApplicationsAndWebTest.logIn();
        UserBaseInfo.getInstance().saveMenuId("repair"); // as the tile that opens it does
        web = ApplicationsAndWebTest.web(server.baseUrl() + "web/repair/index.html", false, "Y").get();
        plugin = ApplicationsAndWebTest.plugin(web);
        page = new Page(ApplicationsAndWebTest.webView(web));
    }

    /** Runs the action as the page would and returns its last answer once the main looper is idle. */
    private String call(String action, Object args) throws Exception {
        synchronized (page) {
            // Clearing first makes last() show only this call's answer, or "" if the answer has
            // not arrived yet.
            page.answers.clear();
        }
        // execute returns true only for actions it knows; an unknown name returns false, as
        // checked at the end of the first test.
        assertTrue(plugin.execute(action, new JSONArray(args.toString()), page));
        // Actions that post work to the main thread have finished by the time the answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        return page.last();
    }

    @Test
    public void appInfoNetworkAccountAndBadgeActions() throws Exception {
        openWebScreen();
        // substring(3) removes the "ok " prefix, leaving the JSON object the action answered with.
        JSONObject info = new JSONObject(call("getAppInfoFunc", "[]").substring(3));
        assertEquals("zhangwei", info.getString("username"));
        assertEquals("repair", info.getString("menuid"));
        assertEquals("Bearer " + UserBaseInfo.getInstance().getToken(), info.getString("jwtToken"));
        assertEquals(UserBaseInfo.getInstance().getProjecId(), info.getString("projectId"));
        assertEquals("ok 1", call("networkStatusFunc", "[]"));
        // The height comes back as a bare number, so only its format is checked.
        assertTrue(call("getStatusBarHeight", "[]").matches("ok \\d+"));

        String token = UserBaseInfo.getInstance().getToken();
        // The refresh answers later, so this call usually returns "" and the new token is waited
        // for below.
        call("refreshTokenFunc", "[]");
        waitFor("new token", () -> !page.last().isEmpty());
        assertEquals("ok " + UserBaseInfo.getInstance().getToken(), page.last());
        // The answered token must be the newly saved one, not the token held before the refresh.
        assertFalse(page.last().equals("ok " + token));

        call("setAppBadgeFunc", "[5]");
        // Both badge actions set the JPush badge number. setBadgeFunc also sends a broadcast whose
        // "badge_count" extra carries the same number.
        assertEquals(5, JPushInterface.badgeNumber);
        call("setBadgeFunc", "[2]");
        assertEquals(2, JPushInterface.badgeNumber);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));

        // events tracked in a row all stand in the log
        for (int i = 1; i <= 6; i++) call("eventTracking", "[\"打开报修" + i + "\"]");
        File log = new File(FileUtils.getBaseDir() + "event_log.txt");
        // Splitting on the tracked text gives n + 1 pieces for n entries, so six entries give
        // seven pieces. The wait ends only when all six calls have reached the file.
        waitFor("six events in the log", () -> log.exists()
                && FileUtils.readFileToString(log.getPath()).split("打开报修").length == 7);
        assertFalse(plugin.execute("noSuchFunc", new JSONArray(), page));
    }

    @Test
    public void screenActionsDriveTheWebScreen() throws Exception {
        openWebScreen();
        SystemWebView view = ApplicationsAndWebTest.webView(web);
        call("setbrowsertitleFunc", "[\"报修单\"]");
        assertEquals("报修单", ((TextView) web.findViewById(R.id.tv_toolbar_titile)).getText().toString());
        call("hiddenclosebtnFunc", "[true]");
        assertEquals(View.GONE, web.findViewById(R.id.tv_toolbar_close).getVisibility());
        // Each object becomes one toolbar button. Clicking it loads its script into the web view
        // as a "javascript:" URL.
        call("setrightbtnFunc", "[{\"name\":\"add\",\"script\":\"addRepair()\"}]");
        ViewGroup right = web.findViewById(R.id.ll_toolbar_right);
        assertEquals(1, right.getChildCount());
        right.getChildAt(0).performClick();
        assertEquals("javascript:addRepair()", shadowOf(view).getLastLoadedUrl());
        // An empty array removes the buttons and hides the right-hand container.
        call("setrightbtnFunc", "[]");
        assertEquals(View.GONE, right.getVisibility());
        call("setNavigationHiddenFunc", "[true]");
        assertEquals(View.GONE, web.findViewById(R.id.webview_toolbar).getVisibility());
        // The three numbers are red, green and blue, compared with Color.rgb of the same values.
        call("setStatusBarColorFunc", "[0,120,215]");
        assertEquals(Color.rgb(0, 120, 215), web.getWindow().getStatusBarColor());

        // A relative Url is resolved under the base directory and marked to load as a file. An
        // absolute https Url is not marked.
        call("openWebviewFunc", "[{\"Url\":\"repair/index.html#/new\"}]");
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(FileUtils.getBaseDir() + "repair/index.html#/new", opened.getStringExtra(CordovaWebActivity.TAG_URL));
        assertTrue(opened.getBooleanExtra(CordovaWebActivity.TAG_LOAD_FILE, false));
        call("openWebviewFunc", "[{\"Url\":\"https://h5.example/a.html\"}]");
        assertFalse(shadowOf(web).getNextStartedActivity().getBooleanExtra(CordovaWebActivity.TAG_LOAD_FILE, true));

        // With system back disabled, a back key leaves the activity running. Enabling it again
        // lets the next back key finish the activity.
        assertEquals("ok 1", call("enabledsystembackFunc", "[false]"));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(web.isFinishing());
        call("enabledsystembackFunc", "[true]");
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
        CordovaWebActivity other = ApplicationsAndWebTest.web("https://h5.example/a.html", false, "N").get();
        // A second screen is built with "N" and the same URL. Its own plugin's goBackFunc finishes
        // that screen once the main looper runs.
        assertTrue(ApplicationsAndWebTest.plugin(other).execute("goBackFunc", new JSONArray(), page));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void laterAnswersGoToTheCallThatAskedForThem() throws Exception {
        openWebScreen();
        // Two separate Pages let each pending action's answer be checked on its own.
        Page refresh = new Page(ApplicationsAndWebTest.webView(web));
        Page download = new Page(ApplicationsAndWebTest.webView(web));
        plugin.execute("refreshTokenFunc", new JSONArray(), refresh);
        plugin.execute("writetoFileFunc", new JSONArray("[{\"downloadFileUrl\":\"" + server.baseUrl()
                + "downloadPackage?AppId=repair\",\"saveFilePath\":\"dl\"}]"), download);
        assertEquals("ok 1", call("networkStatusFunc", "[]")); // asked while both are pending
        waitFor("both answers", () -> !refresh.last().isEmpty() && !download.last().isEmpty());
        assertEquals("ok " + UserBaseInfo.getInstance().getToken(), refresh.last());
        assertEquals("ok 1", download.last());
        // The synchronous call made while the other two were pending got exactly one answer on
        // page, so no late answer was routed there.
        assertEquals(1, page.answers.size());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void rightButtonsAndLoadingOnAHighDensityScreen() throws Exception {
        openWebScreen();
        call("setrightbtnFunc", "[{\"name\":\"add\",\"script\":\"addRepair()\"}]");
        View button = ((ViewGroup) web.findViewById(R.id.ll_toolbar_right)).getChildAt(0);
        int margin = web.getResources().getDimensionPixelSize(R.dimen.padding_l);
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).leftMargin);
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).rightMargin);

        web.showLoading("a", false);
        Dialog first = ShadowDialog.getLatestDialog();
        web.showLoading("b", false);
        // A second showLoading dismisses the dialog from the first. closeDialog dismisses the
        // current one.
        assertFalse(first.isShowing());
        web.closeDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fileActionsStayInsideTheAppFolders() throws Exception {
        openWebScreen();
        // Paths passed to createfolderFunc and deletefolderFunc resolve under this folder, as the
        // file checks against temp show.
        String temp = FileUtils.getBaseDir() + "repair/Temp/";
        assertEquals("ok 1", call("createfolderFunc", "[\"photos/\",\"photos/a.txt\"]"));
        assertTrue(new File(temp + "photos/a.txt").isFile());
        // A path that climbs out with "../" is refused with "error 0" and creates nothing.
        assertEquals("error 0", call("createfolderFunc", "[\"../../../escape.txt\"]"));
        assertEquals("ok 1", call("deletefolderFunc", "[\"photos/a.txt\"]"));
        assertEquals("ok 1", call("deletefolderFunc", "[\"photos/\"]"));
        assertFalse(new File(temp + "photos").exists());

        String zip = server.baseUrl() + "downloadPackage?AppId=repair";
        call("writetoFileFunc", "[{\"downloadFileUrl\":\"" + zip + "\",\"saveFilePath\":\"dl\"}]");
        // "ok 1" is the answer the download gives once the package has been written.
        waitFor("package written", () -> page.last().equals("ok 1"));
        // a failed download answers an error first, which is the answer the page takes
        call("writetoFileFunc", "[{\"downloadFileUrl\":\"http://127.0.0.1:1/none.zip\",\"saveFilePath\":\"lost\"}]");
        waitFor("download ended", () -> !page.last().isEmpty());
        // call() cleared the list, so index 0 holds the first answer the failed download gave. Any
        // later answers follow it.
        assertEquals("error 0", page.answers.get(0));
        String index = "dl/repair/index.html";
        // The download saved under "dl" produced a repair folder whose index.html can be read back
        // as text.
        assertTrue(call("readFileFunc", "[{\"fileType\":\"text\",\"filePath\":\"" + index + "\"}]").contains("<h1>报修</h1>"));
        assertEquals("ok ifcaimg://packages/" + index, call("readFileFunc", "[{\"fileType\":\"image\",\"filePath\":\"" + index + "\"}]"));
        assertTrue(call("readFileFunc", "[{\"fileType\":\"text\",\"filePath\":\"../../secret.txt\"}]").startsWith("error"));
        assertTrue(call("writetoFileFunc", "[{\"downloadFileUrl\":\"" + zip + "\",\"saveFilePath\":\"../out\"}]").startsWith("error"));

        // fileopenFunc takes a name relative to the temp folder and starts an ACTION_VIEW activity
        // for it.
        new File(temp + "report.html").createNewFile();
        call("fileopenFunc", "[\"report.html\"]");
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
        // The argument is a JSON string inside an array, not a JSON object. The file is saved
        // under the base directory by its fileName, as asserted below.
        call("attachmentPreview", new JSONArray().put("{\"fileName\":\"guide.html\",\"fileUrl\":\"" + server.baseUrl() + "web/home/index.html\"}"));
        waitFor("attachment opened", () -> shadowOf(web).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
        assertTrue(new File(FileUtils.getBaseDir() + "guide.html").isFile());
        // no server at the address: an error answer
        call("attachmentPreview", new JSONArray().put("{\"fileName\":\"lost.html\",\"fileUrl\":\"http://127.0.0.1:1/lost.html\"}"));
        waitFor("download error", () -> page.last().equals("error 0"));
    }

    @Test
    public void nativeStorageKeepsThePageDataApartFromTheLogin() throws Exception {
        openWebScreen();
        String token = UserBaseInfo.getInstance().getToken();
        // setItem answers with the value it stored.
        assertEquals("ok v1", call("nativeStorage", "[{\"action\":\"setItem\",\"key\":\"draft\",\"value\":\"v1\"}]"));
        call("nativeStorage", "[{\"action\":\"setItem\",\"key\":\"filter\",\"value\":\"open\"}]");
        assertEquals("ok v1", call("nativeStorage", "[{\"action\":\"getItem\",\"key\":\"draft\"}]"));
        // keys answers a JSON array; two items were set, so its length is 2.
        JSONArray keys = new JSONArray(call("nativeStorage", "[{\"action\":\"keys\"}]").substring(3));
        assertEquals(2, keys.length());
        call("nativeStorage", "[{\"action\":\"remove\",\"key\":\"draft\"}]");
        assertTrue(call("nativeStorage", "[{\"action\":\"getItem\",\"key\":\"draft\"}]").startsWith("error"));
        call("nativeStorage", "[{\"action\":\"clear\"}]");
        assertTrue(call("nativeStorage", "[{\"action\":\"getItem\",\"key\":\"filter\"}]").startsWith("error"));
        // An action the storage does not know answers an error.
        assertTrue(call("nativeStorage", "[{\"action\":\"load\"}]").startsWith("error"));
        // Clearing the page's storage must leave the login token and user name as they were.
        assertEquals(token, UserBaseInfo.getInstance().getToken());
        assertEquals("zhangwei", UserBaseInfo.getInstance().getUserName());
    }
}
