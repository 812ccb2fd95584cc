/*
 * Robolectric tests that drive the app against the local server that TestSupport starts for each
 * test. They cover the applications grid, the notice board, the project picker, the web screen's
 * JavaScript interface and URL rules, the custom-scheme answers, event recording and the stored
 * home package. Most tests call logIn first and then use waitFor, because login, downloads and
 * server replies finish on background threads while the test only runs the main looper.
 * UserBaseInfo, CompanyProjectCache and the event table carry state from one step to the next
 * inside a test, so the order of steps matters.
 */
package com.dalteto.zhdc_mobile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.CordovaWebActivity;
import com.dalteto.zhdc_mobile.activity.application.ApplicationsFragment;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.activity.main.LoginModel;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.database.CompanyProjectCache;
import com.dalteto.zhdc_mobile.database.UserEventTableOperation;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.entity.UserEvent;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.widget.bottomdialog.BottomDialog;

import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.ifcaplugins.IfcaPlugins;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts with TestSupport's server on its default data; lockedNoticeStaysUntilConfirmed
 * restarts it on a changed copy before logging in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationsAndWebTest extends TestSupport {

    /** Logs in as zhangwei through the app's LoginModel and waits for the menus and the company list. */
    static void logIn() {
        // A one-element array lets the anonymous listener set a flag that the waitFor lambda can
        // read, since neither may reassign a captured local.
        boolean[] done = {false};
        // The dialog and error callbacks throw AssertionError with the message, so a refused login
        // surfaces its text; the loading message is ignored.
        new LoginModel(new LoginModel.LoginViewListener() {
            public void launchHome() { done[0] = true; }
            public void onShowOneChooseDialog(String msg, DialogInterface.OnClickListener l) { throw new AssertionError(msg); }
            public void onShowloading(String msg) { }
            public void onShowError(String msg) { throw new AssertionError(msg); }
            public String getStringRes(int id) { return RuntimeEnvironment.getApplication().getString(id); }
        }).login("zhangwei", "Passw0rd!", "", "YDYY");
        // Login success alone is not waited on; CompanyProjectCache must also hold entries under
        // parent id "", so the company list has arrived too.
        waitFor("login", () -> done[0] && !CompanyProjectCache.findByParentId("").isEmpty());
    }

    /** The web screen as a tile opens it; the page load is checked before onResume's refresh script. */
    static ActivityController<CordovaWebActivity> web(String url, boolean file, String navBar) {
        // Builds the same extras a tile uses: URL, a fixed title, whether the URL is a file path,
        // and the nav bar flag ("Y" shows the toolbar, "N" hides it, as the web screen test
        // checks).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CordovaWebActivity.class)
                .putExtra(CordovaWebActivity.TAG_URL, url).putExtra(CordovaWebActivity.TAG_TITLE, "报修")
                .putExtra(CordovaWebActivity.TAG_LOAD_FILE, file).putExtra(CordovaWebActivity.TAG_SHOW_NAV_BAR, navBar);
        // The lifecycle stops at visible so the URL loaded during create can be checked before
        // resume loads its script, which would replace getLastLoadedUrl.
        ActivityController<CordovaWebActivity> c = Robolectric.buildActivity(CordovaWebActivity.class, intent)
                .create().start().postCreate(null).visible();
        assertEquals(file ? "file:///" + url : url, shadowOf(webView(c.get())).getLastLoadedUrl());
        return c.resume();
    }

    /**
     * Finds the Cordova web view by R.id.system_webview, which both CordovaWebActivity and
     * HomeActivity layouts hold in these tests.
     */
    static SystemWebView webView(Activity activity) {
        return activity.findViewById(R.id.system_webview);
    }

    /** After the scripts run so far, the page a real web view's getUrl() answers (the stand-in answers the last URL run). */
    static void showing(SystemWebView view, String page) {
        // Idling first lets queued loads run, so the pushed entry comes after them and is the
        // current page.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(view).pushEntryToHistory(page);
    }

    /**
     * Looks the plugin up through the Cordova plugin manager by the service name IfcaPlugins; the
     * cast fails if another class is registered under that name.
     */
    static IfcaPlugins plugin(Activity activity) {
        return (IfcaPlugins) webView(activity).getCordovaWebView().getPluginManager().getPlugin("IfcaPlugins");
    }

    /**
     * Clicks the index-th child of the bottom navigation bar (1 is the applications tab here),
     * then idles so the fragment switch takes effect.
     */
    private static void tab(HomeActivity home, int index) {
        ((ViewGroup) home.findViewById(R.id.BottomNavigationView)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the whole body of an intercepted response; a null response would throw here, so tests
     * expecting no answer use assertNull on the response itself.
     */
    private static byte[] body(WebResourceResponse answer) throws IOException {
        return answer.getData().readAllBytes();
    }

    /**
     * Bytes of a file in the app's assets, to compare with what the scheme handler serves.
     */
    private static byte[] asset(String name) throws IOException {
        return RuntimeEnvironment.getApplication().getAssets().open(name).readAllBytes();
    }

    @Test
    public void applicationsTabListsOpensAndSwitchesProject() {
        logIn();
        CompanyProjectCache.clearProjects(); // the tab opens before the company list has come in
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both files appear only after Home's start-up has downloaded the repair package and the
        // menu icons; the bitmap check below needs the icon on disk.
        File repair = new File(FileUtils.getOfflineAppDir() + "repair/index.html");
        File icon = new File(FileUtils.getAppDir() + "/MenuIcon/repair.png");
        waitFor("notice, icons and the repair package", () -> repair.exists() && icon.exists() && UserBaseInfo.getInstance().getShowNoticeBoard());
        tab(home, 1);

        // The grid exists only after the tab is shown, so the wait checks for null before counting
        // the two tiles the server returns.
        waitFor("grid", () -> home.findViewById(R.id.rv_commond) != null
                && ((RecyclerView) home.findViewById(R.id.rv_commond)).getChildCount() == 2);
        RecyclerView grid = home.findViewById(R.id.rv_commond);
        // Three tiles per row.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("报修", text(grid.getChildAt(0), R.id.tv_app_menu_name));
        assertEquals("报表", text(grid.getChildAt(1), R.id.tv_app_menu_name));
        // A BitmapDrawable shows the downloaded icon file was decoded and set on the tile.
        assertTrue(((ImageView) grid.getChildAt(0).findViewById(R.id.iv_app_menu_icon)).getDrawable() instanceof BitmapDrawable);
        assertEquals("系统公告:报修模块已上线，欢迎使用。", text(home.findViewById(R.id.lay_notice), R.id.tv_notice));
        // Closing the notice both hides the bar and clears the show flag in UserBaseInfo.
        home.findViewById(R.id.ic_remove_notice).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.lay_notice).getVisibility());
        assertFalse(UserBaseInfo.getInstance().getShowNoticeBoard());

        grid.getChildAt(0).performClick(); // package stored: its page from storage
        Intent open = shadowOf(home).getNextStartedActivity();
        // The offline URL is the offline dir joined with the tile's page and route: offline dir +
        // repair/index.html + #/list.
        assertEquals(FileUtils.getOfflineAppDir() + "repair/index.html#/list", open.getStringExtra(CordovaWebActivity.TAG_URL));
        assertTrue(open.getBooleanExtra(CordovaWebActivity.TAG_LOAD_FILE, false));
        assertEquals("报修", open.getStringExtra(CordovaWebActivity.TAG_TITLE));
        // The tile's nav bar flag is passed through unchanged as "Y".
        assertEquals("Y", open.getStringExtra(CordovaWebActivity.TAG_SHOW_NAV_BAR));
        grid.getChildAt(1).performClick(); // no offline page: online
        open = shadowOf(home).getNextStartedActivity();
        // Online URLs are the server base URL + web/ + the tile's page and route.
        assertEquals(server.baseUrl() + "web/repair/index.html#/report", open.getStringExtra(CordovaWebActivity.TAG_URL));
        assertFalse(open.getBooleanExtra(CordovaWebActivity.TAG_LOAD_FILE, true));

        CheckBox project = home.findViewById(R.id.cb_project_select);
        project.performClick();
        // With the projects cleared before Home started, the first click opens no BottomDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomDialog);
        BaseRequestDataThreadPool.getInstance().getCompanyProjectInfo(); // ends with refresh_company_info
        // Each try resets the box so the click checks it again, repeating until the reloaded list
        // lets the picker open.
        waitFor("company picker", () -> {
            project.setChecked(false);
            project.performClick();
            return ShadowDialog.getLatestDialog() instanceof BottomDialog;
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView levels = picker.findViewById(R.id.rv_bottom_dialog);
        // The picker first lists two companies; clicking one replaces the rows with that company's
        // projects.
        waitFor("companies", () -> levels.getChildCount() == 2);
        assertEquals("华东分公司", text(levels.getChildAt(0), R.id.tv_bottom_dialog_name));
        levels.getChildAt(0).performClick();
        // The same list is reused for projects and also has two rows, so the wait checks the
        // second row's name rather than the count alone.
        waitFor("projects", () -> levels.getChildCount() == 2 && text(levels.getChildAt(1), R.id.tv_bottom_dialog_name).equals("湖畔雅苑"));
        levels.getChildAt(1).performClick();
        // Picking a project closes the dialog and saves its id and name in UserBaseInfo and on the
        // check box.
        assertFalse(picker.isShowing());
        assertEquals("p-hd-02", UserBaseInfo.getInstance().getProjecId());
        assertEquals("湖畔雅苑", UserBaseInfo.getInstance().getProjecName());
        assertEquals("湖畔雅苑", project.getText().toString());
    }

    @Test
    public void tileOpensOfflineOnlyWhenItsEntryFileIsStored() throws IOException {
        logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tab(home, 1);
        // Fragment index 1 is the applications fragment once that tab has been shown.
        ApplicationsFragment apps = (ApplicationsFragment) home.getSupportFragmentManager().getFragments().get(1);

        AppMenuInfo crm = new AppMenuInfo();
        crm.appId = "crm";
        crm.appName = "CRM";
        crm.onlineUrl = "https://crm.example/";
        crm.isShowNav = "N";
        // Both an offlineUrl with a route and one without #, with no file stored, fall back to
        // onlineUrl.
        for (String offline : Arrays.asList("crm/index.html#/home", "crm/start")) { // nothing stored: online
            crm.offlineUrl = offline;
            apps.openApp(crm, false);
            assertEquals(crm.onlineUrl, shadowOf(home).getNextStartedActivity().getStringExtra(CordovaWebActivity.TAG_URL));
        }
        // Only the part before # must exist on disk: once crm/index.html is written, the same
        // offlineUrl opens from storage with the route kept.
        File entry = new File(FileUtils.getOfflineAppDir() + "crm/index.html");
        entry.getParentFile().mkdirs();
        Files.write(entry.toPath(), "<html></html>".getBytes());
        crm.offlineUrl = "crm/index.html#/home";
        apps.openApp(crm, false);
        // The started URL is the stored file path plus #/home.
        assertEquals(entry.getPath() + "#/home", shadowOf(home).getNextStartedActivity().getStringExtra(CordovaWebActivity.TAG_URL));
    }

    @Test
    public void lockedNoticeStaysUntilConfirmed() throws Exception {
        // A copy of the server data is changed, so other tests keep the default notice.
        File data = copyData();
        // A notice with Lock "1" and an effective window around the current time.
        Files.writeString(new File(data, "notices.json").toPath(), "[{\"Title\":\"停机维护\",\"Content\":\"今晚停机\",\"Lock\":\"1\","
                + "\"EffectiveStartDate\":\"2024-01-01T00:00:00\",\"EffectiveEndDate\":\"2099-12-31T23:59:59\"}]");
        // The server is restarted on the copy before login, so the app fetches this notice list.
        serve(data);
        logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("notice", () -> UserBaseInfo.getInstance().getShowNoticeBoard());
        tab(home, 1);
        waitFor("grid", () -> home.findViewById(R.id.rv_commond) != null
                && ((RecyclerView) home.findViewById(R.id.rv_commond)).getChildCount() == 2);
        // A locked notice is shown as a dialog; its content is read through the window's decor
        // view.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("今晚停机", text(notice.getWindow().getDecorView(), R.id.tv_dialog_centent));
        // Confirming the dialog clears the show flag.
        notice.findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(UserBaseInfo.getInstance().getShowNoticeBoard());
    }

    @Test
    public void webScreenLoadsItsPageAnswersTheJsInterfaceDialsAndCloses() {
        logIn();
        String page = FileUtils.getOfflineAppDir() + "repair/index.html";
        // "Y" shows the toolbar with the title passed in the intent.
        CordovaWebActivity local = web(page, true, "Y").get();
        assertEquals(View.VISIBLE, local.findViewById(R.id.webview_toolbar).getVisibility());
        assertEquals("报修", text(local.findViewById(R.id.webview_toolbar), R.id.tv_toolbar_titile));

        CordovaWebActivity web = web(server.baseUrl() + "web/repair/index.html", false, "N").get();
        SystemWebView view = webView(web);
        assertEquals(View.GONE, web.findViewById(R.id.webview_toolbar).getVisibility());
        // The object the page reaches as window.ifcaapp.
        CordovaWebActivity.NativeForJS js = (CordovaWebActivity.NativeForJS) shadowOf(view).getJavascriptInterface("ifcaapp");
        // Marks the app's own page as current, since the interface only answers pages it accepts
        // (see onlyTheAppsOwnPagesGetTheBridgeAndTheToken).
        showing(view, server.baseUrl() + "web/repair/index.html");
        // The answer comes back as a javascript: URL calling appInfoSuccess with the user name and
        // the token.
        js.getAppInfoFunc();
        waitFor("app info", () -> shadowOf(view).getLastLoadedUrl().equals(
                "javascript:appInfoSuccess(\"zhangwei\",\"" + UserBaseInfo.getInstance().getToken() + "\")"));
        // setItem stores the value; getItem answers through appCacheSuccess with action, key and
        // value, here draft and 42.
        js.appcache("setItem", "draft", "42");
        js.appcache("getItem", "draft", "");
        waitFor("cached item", () -> shadowOf(view).getLastLoadedUrl().equals("javascript:appCacheSuccess(\"getItem\",\"draft\",\"42\")"));
        // The badge count reaches the push SDK's setBadgeNumber, which records it in badgeNumber.
        js.setbadge(3);
        assertEquals(3, cn.jpush.android.api.JPushInterface.badgeNumber);

        WebViewClient client = shadowOf(view).getWebViewClient();
        // The permission is granted so the tel: branch goes on to start an activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // A tel: link is taken over (true) and starts a dial intent; an app page gives false, so
        // the web view loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        Intent call = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction()); // the user places the call
        assertEquals("tel:10086", call.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(view, server.baseUrl() + "web/home/index.html"));

        shadowOf(view).setCanGoBack(true); // back walks the page history first
        web.findViewById(R.id.tv_toolbar_back).performClick();
        // One goBack and the screen stays open.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        // With no history left, back finishes the screen; close on the local screen finishes it as
        // well.
        shadowOf(view).setCanGoBack(false);
        web.findViewById(R.id.tv_toolbar_back).performClick();
        assertTrue(web.isFinishing());
        local.findViewById(R.id.tv_toolbar_close).performClick();
        assertTrue(local.isFinishing());
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheBridgeAndTheToken() {
        logIn();
        SystemWebView view = webView(web("https://h5.example/a.html", false, "N").get());
        PluginManager plugins = view.getCordovaWebView().getPluginManager();
        // The bridge is allowed for file pages in the offline dir and for pages under the server's
        // web/ path, routes included, but not for an outside host.
        assertTrue(plugins.shouldAllowBridgeAccess("file://" + FileUtils.getOfflineAppDir() + "repair/index.html"));
        assertTrue(plugins.shouldAllowBridgeAccess(server.baseUrl() + "web/repair/index.html#/list"));
        assertFalse(plugins.shouldAllowBridgeAccess("https://h5.example/a.html"));
        // Mixed content is set to compatibility mode on the view's settings.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, view.getSettings().getMixedContentMode());

        // With the outside page current, the interface must not answer appInfoSuccess, so the
        // token is not handed to it.
        showing(view, "https://h5.example/a.html");
        ((CordovaWebActivity.NativeForJS) shadowOf(view).getJavascriptInterface("ifcaapp")).getAppInfoFunc();
        // Idling lets any posted answer run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(view).getLastLoadedUrl().startsWith("javascript:appInfoSuccess"));
    }

    @Test
    public void schemeAnswersServeAssetsAndNothingOutsideTheAppFiles() throws IOException {
        SystemWebView view = webView(web("https://h5.example/index.html", false, "N").get());
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertArrayEquals(asset("www/cordova.js"), body(client.shouldInterceptRequest(view, "ifcaapp://cordova.js")));
        assertArrayEquals(asset("www/cordova_plugins.js"), body(client.shouldInterceptRequest(view, "ifcaapp://cordova_plugins.js")));
        assertArrayEquals(asset("jquery.min.js"), body(client.shouldInterceptRequest(view, "ifcaapp://jquery.min.js")));

        File picture = new File(FileUtils.getTempDir() + "a.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, body(client.shouldInterceptRequest(view, "ifcaimg://upload/a.jpg")));
        // A file one level above the root path is written so the ../ request has something to
        // reach; the handler still returns null.
        File outside = new File(FileUtils.getRootPath() + "../secret.txt");
        Files.write(outside.toPath(), new byte[]{9});
        assertNull(client.shouldInterceptRequest(view, "ifcaimg://../secret.txt"));
    }

    @Test
    public void pagesMatchingEventRulesAreRecordedAndSentOnHomesNextStart() {
        logIn();
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        // Home's start fetches the two event rules; the page checks below need them loaded.
        waitFor("event rules", () -> BaseApplication.getInstance().getEventRules().size() == 2);
        CordovaWebActivity web = web(server.baseUrl() + "web/home/index.html", false, "N").get();
        SystemWebView view = webView(web);
        WebViewClient client = shadowOf(view).getWebViewClient();
        String base = server.baseUrl() + "web/";
        client.onPageFinished(view, base + "home/index.html#/");                 // rule "home/index.html"
        client.onPageFinished(view, base + "repair/index.html#/list");           // rule 2 wants page=report
        client.onPageFinished(view, base + "repair/index.html#/new?page=report");
        client.onPageFinished(view, base + "home/index.html");                   // no route: not checked
        // Only the two matching pages were stored, in the order they finished.
        List<String> aliases = new ArrayList<>();
        for (UserEvent event : UserEventTableOperation.queryAllEvents()) {
            aliases.add(event.eventAlias);
        }
        assertEquals(Arrays.asList("打开首页", "提交报修"), aliases);

        // Destroying the first Home and starting a new one sends the stored events; the table is
        // empty once they are sent.
        first.pause().stop().destroy();
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("events sent", () -> UserEventTableOperation.queryAllEvents().isEmpty());
    }

    @Test
    public void homeTabShowsItsStoredPackageWithSchemesAndThePlugin() throws Exception {
        logIn();
        // A first Home start downloads the home package; it is destroyed so the second start finds
        // the package stored.
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        File index = new File(FileUtils.getOfflinePackagePath() + "home/index.html");
        waitFor("home package", index::exists);
        first.pause().stop().destroy();

        // Stopped at visible so the loaded URL is checked before resume.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().start().postCreate(null).visible().get();
        SystemWebView view = webView(home);
        assertEquals("file:///" + index.getPath(), shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Finishing the page hides the loading overlay and the start logo.
        client.onPageFinished(view, "file:///" + index.getPath());
        assertEquals(View.GONE, home.findViewById(R.id.ray_main_loading).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.img_start_logo).getVisibility());
        // Home's web view uses the same scheme handling and tel: rule as the web screen.
        assertArrayEquals(asset("www/cordova.js"), body(client.shouldInterceptRequest(view, "ifcaapp://cordova.js")));
        assertNull(client.shouldInterceptRequest(view, "ifcaimg://../secret.txt"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, view.getSettings().getMixedContentMode());

        // Page, from IfcaPluginsTest, takes the plugin's callback results; last() gives the
        // newest.
        IfcaPluginsTest.Page page = new IfcaPluginsTest.Page(view);
        // The arguments are r, g, b, so the status view background becomes Color.rgb(0, 120, 215).
        plugin(home).execute("setStatusBarColorFunc", new JSONArray("[0,120,215]"), page);
        waitFor("status colour", () -> home.findViewById(R.id.v_status).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) home.findViewById(R.id.v_status).getBackground()).getColor() == Color.rgb(0, 120, 215));
        plugin(home).execute("setHiddenTabbarFunc", new JSONArray("[true]"), page);
        waitFor("tab bar hidden", () -> home.findViewById(R.id.BottomNavigationView).getVisibility() == View.GONE);
        // The argument is a JSON string with the file name and its URL on the server; the test
        // expects a view intent, the callback text "ok 1" and the file saved as notice.html in the
        // base dir.
        plugin(home).execute("attachmentPreview", new JSONArray().put(
                "{\"fileName\":\"notice.html\",\"fileUrl\":\"" + server.baseUrl() + "web/home/index.html\"}"), page);
        waitFor("attachment opened", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("ok 1", page.last());
        assertTrue(new File(FileUtils.getBaseDir() + "notice.html").exists());
    }
}
