/*
 * Robolectric tests of the push and self-update paths, run through real activities against the
 * local server that TestSupport starts before each test. Consent on the privacy screen starts the
 * push service and stores its registration id. Login then carries that id to the server, and Home
 * sets a push alias. Opened-notification broadcasts are checked for the activity they start, the
 * keep-alive notification's click intent is sent in three app states, and Home's update check is
 * run with and without the install permission, at the server's own version and with no server at
 * all. The helpers idle the main looper and pop the next started activity, so each assertion sees
 * one start.
 */
package com.dalteto.zhdc_mobile;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.CordovaWebActivity;
import com.dalteto.zhdc_mobile.activity.PrivacyAc;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.activity.main.LoginActivity;
import com.dalteto.zhdc_mobile.activity.main.StartActivity;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.SpUtils;
import com.xuexiang.keeplive.KeepLive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAndUpdateTest extends TestSupport {
    /**
     * The application of the running test, used for system services, preferences and the shadow's
     * record of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushIdIsSavedSentWithLoginAndAliasIsSet() {
        // Consent must come first: the registration id is read only after the push service has
        // started, and it must be non-empty and already stored under jpush_id.
        consent();
        String id = JPushInterface.getRegistrationID(app);
        assertFalse(id.isEmpty());
        assertEquals(id, SpUtils.get(app, "jpush_id", ""));

        logIn();
        // The login request delivers the id, and the server records it per user name.
        assertEquals(id, server.pushIdOf("zhangwei"));
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Setting the alias is asynchronous and is reported only through this log tag, so the test
        // polls the captured logs for the success line.
        waitFor("alias result", () -> ShadowLog.getLogsForTag("JPushOperatorHelper").stream()
                .anyMatch(l -> l.msg.contains("alias:6f1c2a4e1b7d4c8a9e2f0a1b2c3d4e01 success")));
    }

    @Test
    public void openedPushShowsLinkOrLocalPageElseHome() throws Exception {
        // A link with a scheme is passed through unchanged as the web page's URL.
        Intent web = openPush("{\"AppUrl\":\"https://h5.example/notice.html?id=7\"}");
        assertEquals(CordovaWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.example/notice.html?id=7", web.getStringExtra(CordovaWebActivity.TAG_URL));

        // For a relative AppUrl the file must exist under the web folder; the query is then
        // appended to the file path, so notice/index.html?id=7 becomes the web path plus
        // notice/index.html?id=7.
        File page = new File(FileUtils.getWebPath() + "notice/index.html");
        page.getParentFile().mkdirs();
        page.createNewFile();
        Intent local = openPush("{\"AppUrl\":\"notice/index.html?id=7\"}");
        assertEquals(CordovaWebActivity.class.getName(), local.getComponent().getClassName());
        assertEquals(page.getPath() + "?id=7", local.getStringExtra(CordovaWebActivity.TAG_URL));

        // A relative page with no file on disk, an empty AppUrl and an extra without AppUrl each
        // fall back to Home; the extra is the assertion message, so a failure names its case.
        for (String extra : new String[]{"{\"AppUrl\":\"other/index.html\"}", "{\"AppUrl\":\"\"}", "{}"}) {
            assertEquals(extra, HomeActivity.class.getName(), openPush(extra).getComponent().getClassName());
        }
    }

    @Test
    public void keepAliveClickOpensLauncherSplashOrHome() throws Exception {
        consent();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification may be posted after the idle in consent(), hence the wait.
        waitFor("keep-alive notification", () -> shadowOf(manager).getNotification(KeepLive.NOTIFICATION_ID) != null);
        PendingIntent click = shadowOf(manager).getNotification(KeepLive.NOTIFICATION_ID).contentIntent;
        // Drops the starts made during consent, so nextStarted() returns the click's own start.
        shadowOf(app).clearNextStartedActivities();

        click.send();
        // With no running tasks and no login, the click opens the privacy screen.
        assertEquals(PrivacyAc.class.getName(), nextStarted().getComponent().getClassName());

        // A task whose top is the login screen, still without a login, makes the click open the
        // splash screen instead.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, LoginActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        click.send();
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After login the same intent, with the task list unchanged, opens Home.
        logIn();
        click.send();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeUpdateDownloadsAsksPermissionInstallsAndSameVersionBringsNothing() throws Exception {
        logIn();
        // Points the update check at the test server, which offers a version the dialog reports as
        // new, along with the apk.
        SpUtils.put(app, "update_url", server.baseUrl());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();

        // without the install permission: download, then the permission screen
        confirmUpdate();
        // The package manager starts without install permission, so after the download the app
        // opens the permission settings instead of the installer.
        waitFor("permission screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted().getAction());
        // The download lands in the app's external files folder and must match the served file
        // byte for byte.
        File apk = new File(app.getExternalFilesDir(null), "app/update.apk");
        byte[] served = Files.readAllBytes(new File("stubs/server/data/app/latest.apk").toPath());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

        // permission given, back on Home: download with progress, then the installer
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Pausing and resuming Home runs the update check again, which shows the dialog a second
        // time.
        home.pause().resume();
        confirmUpdate();
        // Taken right after confirming, while the latest dialog is the progress one; its bar must
        // have reached 100 when the installer starts.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed over through the app's FileProvider authority with read permission,
        // not as a plain file URI.
        assertEquals("com.dalteto.mobile.pjcd.cmms.live.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress_dialog_tip)).getProgress());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

        // the same version as the server's brings nothing
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Matching the server's version name makes the check answer with no update, which clears
        // the status; the dialog count must not grow.
        info.versionName = "2.0.0";
        int shown = ShadowDialog.getShownDialogs().size();
        home.pause().resume();
        waitFor("no-update answer", () -> UserBaseInfo.getInstance().getUpdateAppStatus().isEmpty());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // no update server at the address brings nothing either
        SpUtils.put(app, "update_url", "http://127.0.0.1:1/");
        UserBaseInfo.getInstance().setUpdateAppStatus("pending");
        home.pause().resume();
        waitFor("no-update answer without a server", () -> UserBaseInfo.getInstance().getUpdateAppStatus().isEmpty());
    }

    /** Agrees on the consent screen, which starts the push service. */
    private void consent() {
        Robolectric.buildActivity(PrivacyAc.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Runs the work posted by the click, which starts the push service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as zhangwei through the login screen. */
    private void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edt_login_username)).setText("zhangwei");
        ((TextView) login.findViewById(R.id.edt_login_password)).setText("Passw0rd!");
        // Drops earlier starts, so the assertion below sees the start made by this login.
        shadowOf(app).clearNextStartedActivities();
        login.findViewById(R.id.btn_login).performClick();
        waitFor("home screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private Intent openPush(String extra) {
        // Acts like a tap on a push: the opened-notification action, limited to this package,
        // carries the JSON extra that the receiver parses.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extra));
        return nextStarted();
    }

    private Intent nextStarted() {
        // Lets pending starts happen first; getNextStartedActivity then removes and returns the
        // oldest start, or null if there is none.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private void confirmUpdate() {
        waitFor("update dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog may be hidden or may use another layout, so a missing text view
            // counts as not ready; the text must contain the new-version words.
            TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_dialog_centent);
            return t != null && t.getText().toString().contains("发现新版本");
        });
        // Confirming starts the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
    }
}
