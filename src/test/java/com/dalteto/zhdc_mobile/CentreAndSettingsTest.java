/*
 * Robolectric tests that drive the personal centre, the settings hub, each SettingActivity page
 * type, the gesture lock, cache clearing, feedback and the privacy pages by clicking their views.
 * They check started intents, dialog text, toasts, values stored in UserBaseInfo and the database,
 * files on disk, and replies from the inherited test server. The static helpers at the top open a
 * SettingActivity for a given type, find views by their text, read and click the latest dialog,
 * and feed touch gestures to a pattern view. After a click that posts work, either the main looper
 * is idled or the inherited waitFor polls until the state is reached. Most tests first call the
 * inherited login helper.
 */
package com.dalteto.zhdc_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.mobile.scansface.ScansFaceActivity;
import com.dalteto.zhdc_mobile.activity.center.ClearCacheDetailActivity;
import com.dalteto.zhdc_mobile.activity.center.FeelBackActivity;
import com.dalteto.zhdc_mobile.activity.center.GesturePasswordActivity;
import com.dalteto.zhdc_mobile.activity.center.PrivacyActivity;
import com.dalteto.zhdc_mobile.activity.center.SettingActivity;
import com.dalteto.zhdc_mobile.activity.center.SystemSettingActivity;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.activity.main.LoginActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.Constant;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.database.OfflinePackageInfoTableOperation;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.entity.OfflinePackageInfo;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CentreAndSettingsTest extends TestSupport {

    /**
     * Uses peek instead of get, so the intent stays queued and waitFor can poll it repeatedly.
     * Returns an empty string when nothing has started, so callers can compare with equals without
     * a null check.
     */
    static String startedClass(Activity from) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next == null ? "" : next.getComponent().getClassName();
    }

    /**
     * Returns an empty string when there is no dialog, when the latest dialog is no longer
     * showing, or when it lacks the content view. A failed assertion then reports a mismatch
     * instead of throwing a NullPointerException.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_dialog_centent);
        return t == null ? "" : t.getText().toString();
    }

    /**
     * Requires an open dialog, or the lookup throws. Idling the main looper afterwards runs any
     * handler work the button posted before the caller asserts.
     */
    static void clickDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, parent before children. It returns the first TextView (buttons included) whose
     * whole text equals the argument, or null if none matches.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The type is passed as both SettingType and SettingTitle. setup() runs the create, start and
     * resume steps, and the idle runs work those steps posted to the main looper.
     */
    static SettingActivity setting(String type) {
        Intent intent = new Intent(BaseApplication.getInstance().getContext(), SettingActivity.class)
                .putExtra("SettingType", type).putExtra("SettingTitle", type);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Draws the dots (row * 3 + column, neighbours in turn) on the pattern view. */
    static void draw(PatternLockView view, int... dots) {
        // Both axes use a third of the width, so dot d lands at ((d % 3) + 0.5) * cell, ((d / 3) +
        // 0.5) * cell. For example, dot 5 is column 2, row 1, at x = 2.5 * cell and y = 1.5 *
        // cell.
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        // Runs dots.length + 1 times, clamping the index so the last pass repeats the final dot as
        // ACTION_UP. For 0, 1, 2 the events are DOWN at 0, MOVE at 1, MOVE at 2 and UP at 2. An
        // empty dots array would index -1 and throw.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times rise by one millisecond per step from the same down time, so the view
            // reads the events as one continuous gesture.
            MotionEvent e = MotionEvent.obtain(t, t + i, action, (dot % 3 + 0.5f) * cell, (dot / 3 + 0.5f) * cell, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void centreShowsUserOpensPushAndLogsOut() throws Exception {
        login("zhangwei", "Passw0rd!");
        // Puts an image where the centre looks for this user's header, so the avatar decodes to a
        // BitmapDrawable. Files.copy throws if the target already exists.
        Files.copy(new File("stubs/server/data/icons/home.png").toPath(), new File(FileUtils.getRootPath() + "zhangweiUserHeader.jpg").toPath());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Item 2 is the tab that inflates the centre views; the views appear later, so the test
        // waits for the name field.
        home.onNavigationItemClick(2);
        waitFor("centre", () -> home.findViewById(R.id.tv_center_name) != null);
        assertTrue(((ImageView) home.findViewById(R.id.iv_user_header)).getDrawable() instanceof BitmapDrawable);
        assertEquals("张伟", text(home, R.id.tv_center_name));
        assertEquals(View.GONE, home.findViewById(R.id.tv_center_company).getVisibility());

        home.findViewById(R.id.ly_system_push).performClick();
        // getNextStartedActivity removes the intent from the queue, so the later startedClass
        // polls only see activities started after this click.
        Intent push = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), push.getComponent().getClassName());
        assertEquals("Push", push.getStringExtra("SettingType"));

        home.findViewById(R.id.ly_system_version).performLongClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(UserBaseInfo.getInstance().getVersion()));

        // a stored upload task blocks logout
        UploadTaskInfo task = new UploadTaskInfo();
        task.taskId = "t1";
        UploadTaskTableOperation.insertData(task);
        home.findViewById(R.id.tv_system_logout).performClick();
        assertEquals(home.getString(R.string.tip_logout_for_upload), dialogText());
        // Dismisses the warning only; the task still blocks logout until the table is cleared
        // below.
        clickDialog(R.id.btn_dialog_positive);

        UploadTaskTableOperation.deleteAllInfo();
        // The token is saved before logout so the test can still use it after the app clears it.
        String token = UserBaseInfo.getInstance().getToken();
        home.findViewById(R.id.tv_system_logout).performClick();
        assertEquals(home.getString(R.string.tip_logout), dialogText());
        // Ticks the dialog's checkbox before confirming, so the confirmed logout runs with that
        // option set.
        ShadowDialog.getLatestDialog().findViewById(R.id.cb_select).performClick();
        clickDialog(R.id.btn_dialog_positive);
        waitFor("login screen", () -> startedClass(home).equals(LoginActivity.class.getName()));
        assertTrue(UserBaseInfo.getInstance().getToken().isEmpty());
        // signout went out with the token: the stand-in refuses it now
        java.net.HttpURLConnection old = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "getUserInfo").openConnection();
        old.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(401, old.getResponseCode());
    }

    @Test
    public void settingsHubOpensEachSettingTheFaceScanAndLogsOut() throws Exception {
        login("zhangwei", "Passw0rd!");
        SystemSettingActivity hub = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        View root = hub.findViewById(android.R.id.content);
        int[] rows = {R.string.gesture_password, R.string.setting_message_push, R.string.setting_language,
                R.string.setting_message_cache, R.string.setting_system_modify_password, R.string.setting_package_info};
        List<String> types = Arrays.asList("Gesture", "Push", "Language", "Cache", "ModifyPassword", "PackageInfo");
        // rows and types are paired by index, so both must keep the same order and length.
        for (int i = 0; i < rows.length; i++) {
            withText(root, hub.getString(rows[i])).performClick();
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(types.get(i), next.getStringExtra("SettingType"));
        }

        withText(root, hub.getString(R.string.setting_face)).performClick();
        // The face row uses startActivityForResult and passes the refresh token and an image path
        // for the scan screen.
        ShadowActivity.IntentForResult face = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(ScansFaceActivity.class.getName(), face.intent.getComponent().getClassName());
        assertEquals(UserBaseInfo.getInstance().getTokenRefresh(), face.intent.getStringExtra("refreshToken"));
        // Writes a small file at the requested path before the scan activity runs, so the hub's
        // result handling has an image to read.
        Files.write(new File(face.intent.getStringExtra("imgPath")).toPath(), "face".getBytes(StandardCharsets.UTF_8));
        ScansFaceActivity scan = Robolectric.buildActivity(ScansFaceActivity.class, face.intent).setup().get();
        // Hands the scan activity's result code and intent back to the hub, as the framework would
        // on return.
        shadowOf(hub).receiveResult(face.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // The hub is expected to log this exact message under Constant.TAG once the result
        // arrives.
        assertTrue(ShadowLog.getLogsForTag(Constant.TAG).stream().anyMatch(l -> "ZmFjZQ==".equals(l.msg)));

        withText(root, hub.getString(R.string.logout)).performClick();
        clickDialog(R.id.btn_dialog_positive);
        waitFor("login screen", () -> startedClass(hub).equals(LoginActivity.class.getName()));
    }

    @Test
    public void gesturePasswordIsCreatedModifiedAndCleared() {
        SettingActivity page = setting("Gesture");
        assertEquals(page.getString(R.string.not_set), text(page, R.id.tv_gesture_password_status));
        page.findViewById(R.id.ray_gesture_password).performClick();
        waitFor("edit page", () -> page.findViewById(R.id.btn_create_gesture_password) != null);
        assertEquals(View.GONE, page.findViewById(R.id.btn_clear_gesture_password).getVisibility());
        page.findViewById(R.id.btn_create_gesture_password).performClick();
        waitFor("create page", () -> page.findViewById(R.id.pattern_lock_view) != null);
        PatternLockView pattern = page.findViewById(R.id.pattern_lock_view);

        // Three dots are below the minimum length, so the page shows the length warning and stays
        // on the first draw.
        draw(pattern, 0, 1, 2);
        assertEquals(page.getString(R.string.tip_gesture_password_lenght), text(page, R.id.tv_gesture_tip));
        // Four dots are accepted as the first draw, and the page asks for the same pattern again.
        draw(pattern, 0, 1, 2, 5);
        assertEquals(page.getString(R.string.again_draw_gesture_password), text(page, R.id.tv_gesture_tip));
        // A second draw that differs from the first gives the mismatch tip. The toolbar's right
        // text then restarts from the first draw.
        draw(pattern, 0, 1, 2, 5, 8);
        assertEquals(page.getString(R.string.tip_again_draw_error), text(page, R.id.tv_gesture_tip));
        page.findViewById(R.id.tv_toolbar_right_text).performClick();
        assertEquals(page.getString(R.string.draw_gesture_password), text(page, R.id.tv_gesture_tip));
        draw(pattern, 0, 3, 6, 7);
        draw(pattern, 0, 3, 6, 7);
        // The stored password is the dot indices joined as digits: 0, 3, 6, 7 gives "0367".
        assertEquals("0367", UserBaseInfo.getInstance().getGesturePassword());
        assertTrue(page.isFinishing());

        // modify: the old pattern first
        SettingActivity modify = setting("Gesture");
        modify.findViewById(R.id.ray_gesture_password).performClick();
        waitFor("edit page", () -> modify.findViewById(R.id.btn_create_gesture_password) != null);
        assertEquals(modify.getString(R.string.modify_gesture_password), text(modify, R.id.btn_create_gesture_password));
        modify.findViewById(R.id.btn_create_gesture_password).performClick();
        waitFor("create page", () -> modify.findViewById(R.id.pattern_lock_view) != null);
        PatternLockView again = modify.findViewById(R.id.pattern_lock_view);
        // With a password already set, the old pattern must be drawn first, and a wrong one shows
        // the error tip.
        draw(again, 0, 1, 2, 5);
        assertEquals(modify.getString(R.string.tip_gesture_password_error), text(modify, R.id.tv_gesture_tip));
        draw(again, 0, 3, 6, 7);
        assertEquals(modify.getString(R.string.draw_gesture_password), text(modify, R.id.tv_gesture_tip));
        // The new pattern, drawn twice to confirm, replaces the old one, so 2, 5, 8, 7 is stored
        // as "2587".
        draw(again, 2, 5, 8, 7);
        draw(again, 2, 5, 8, 7);
        assertEquals("2587", UserBaseInfo.getInstance().getGesturePassword());

        SettingActivity clear = setting("Gesture");
        clear.findViewById(R.id.ray_gesture_password).performClick();
        waitFor("edit page", () -> clear.findViewById(R.id.btn_clear_gesture_password) != null);
        clear.findViewById(R.id.btn_clear_gesture_password).performClick();
        // Clearing asks for confirmation; the positive button empties the stored pattern and
        // closes the page.
        clickDialog(R.id.btn_dialog_positive);
        assertTrue(UserBaseInfo.getInstance().getGesturePassword().isEmpty());
        assertTrue(clear.isFinishing());
    }

    /** Clears ActivityStack, which lives on between tests while each test gets a new application. */
    private static void freshActivityStack() throws Exception {
        ActivityStack stack = ActivityStack.getInstance();
        // Resets three private fields by reflection: it empties the activity list, sets the
        // started count to 0 and sets the registration flag to false. The casts to Object make the
        // conditional pick a boxed Integer or Boolean. A renamed field makes getDeclaredField
        // throw NoSuchFieldException.
        for (String name : new String[]{"mCallbacksRegistered", "mStartedCount", "mActivities"}) {
            Field field = ActivityStack.class.getDeclaredField(name);
            field.setAccessible(true);
            if (name.equals("mActivities")) {
                ((List<?>) field.get(stack)).clear();
            } else {
                field.set(stack, name.equals("mStartedCount") ? (Object) 0 : (Object) false);
            }
        }
    }

    @Test
    public void gestureLockShowsOnReturnFromBackground() throws Exception {
        freshActivityStack();
        // With a pattern stored, the first foreground start must show the lock screen.
        UserBaseInfo.getInstance().putGesturePassword("0124");
        ActivityController<SystemSettingActivity> first = Robolectric.buildActivity(SystemSettingActivity.class).setup();
        assertEquals(GesturePasswordActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        // another screen while the app stays in the foreground: no lock
        ActivityController<FeelBackActivity> second = Robolectric.buildActivity(FeelBackActivity.class).setup();
        assertNull(shadowOf(second.get()).getNextStartedActivity());
        // Pausing one screen and resuming another keeps the app in the foreground, so no lock is
        // started.
        second.pause();
        first.resume();
        assertNull(shadowOf(first.get()).getNextStartedActivity());

        // to the background and back
        first.pause().stop();
        second.stop();
        first.restart().resume();
        Intent lock = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(GesturePasswordActivity.class.getName(), lock.getComponent().getClassName());

        GesturePasswordActivity screen = Robolectric.buildActivity(GesturePasswordActivity.class, lock).setup().get();
        PatternLockView pattern = screen.findViewById(R.id.pattern_lock_view);
        draw(pattern, 0, 1, 2, 5);
        assertEquals(screen.getString(R.string.tip_gesture_password_error), text(screen, R.id.tv_gesture_tip));
        // The correct pattern 0, 1, 2, 4 closes only the lock screen and leaves the activity
        // underneath running.
        draw(pattern, 0, 1, 2, 4);
        assertTrue(screen.isFinishing());
        assertFalse(first.get().isFinishing());

        // The same lock intent is reused. Pressing Back on the lock closes both the lock and the
        // activity behind it, so locked content cannot be reached.
        GesturePasswordActivity back = Robolectric.buildActivity(GesturePasswordActivity.class, lock).setup().get();
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing() && first.get().isFinishing());

        GesturePasswordActivity forgot = Robolectric.buildActivity(GesturePasswordActivity.class, lock).setup().get();
        // The forgotten-pattern link clears the stored pattern, opens login and closes the lock.
        withText(forgot.findViewById(android.R.id.content), forgot.getString(R.string.forget_gesture_password)).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(forgot));
        assertTrue(UserBaseInfo.getInstance().getGesturePassword().isEmpty());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void pushStatusPackageVersionsAndLanguage() {
        login("zhangwei", "Passw0rd!");
        // For a logged-in user, the push page shows the Chinese text for enabled.
        assertEquals("已开启", text(setting("Push"), R.id.tv_push_status));

        // Gives the repair menu version 1.2.0, so the package list holds exactly one row to check.
        AppMenuInfoTableOperation.updateMenuStatus("repair", false, 0, "1.2.0");
        SettingActivity packages = setting("PackageInfo");
        RecyclerView list = packages.findViewById(R.id.rv_package_info);
        assertEquals(1, list.getAdapter().getItemCount());
        // RecyclerView creates its child rows only after measure and layout, so they are run by
        // hand before reading the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("1.2.0", ((TextView) list.getChildAt(0).findViewById(R.id.tv_package_version)).getText().toString());

        SettingActivity language = setting("Language");
        // Choosing English opens a confirmation dialog; confirming saves the setting and returns
        // to login.
        language.findViewById(R.id.rbtn_language_en).performClick();
        assertEquals(language.getString(R.string.tip_change_language), dialogText());
        clickDialog(R.id.btn_dialog_positive);
        waitFor("login screen", () -> startedClass(language).equals(LoginActivity.class.getName()));
        // getLanguage() returns true once English is chosen, and a new LoginActivity then shows
        // English text.
        assertTrue(UserBaseInfo.getInstance().getLanguage());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Log in", text(login, R.id.btn_login));
    }

    @Test
    public void clearCacheShowsSizeClearsPicturesAndDetailDeletesPackages() throws Exception {
        File picture = new File(FileUtils.getCacheDir() + "a.jpg");
        picture.getParentFile().mkdirs();
        // 3 << 20 is 3,145,728 bytes, exactly 3 MB, so the page shows "3.0" with the unit "MB".
        Files.write(picture.toPath(), new byte[3 << 20]);
        SettingActivity cache = setting("Cache");
        // The size is computed in the background, so the test waits for the unit text before
        // reading the number.
        waitFor("size", () -> text(cache, R.id.tv_cache_file_byte).equals("MB"));
        assertEquals("3.0", text(cache, R.id.tv_cache_file_size));
        cache.findViewById(R.id.btn_clear_data).performClick();
        // After the clear button, the shown size counts down to "0", and the picture is removed
        // separately, so each change gets its own wait.
        waitFor("count down", () -> text(cache, R.id.tv_cache_file_size).equals("0"));
        waitFor("pictures deleted", () -> !picture.exists());

        OfflinePackageInfo home = new OfflinePackageInfo();
        home.AppID = "home";
        home.AppName = "首页";
        home.PackageSize = "1.0MB";
        // Only this package is marked downloaded; the repair package keeps the default flag, so
        // the manager lists one row.
        home.IsDownloaded = 1;
        OfflinePackageInfo repair = new OfflinePackageInfo();
        repair.AppID = "repair";
        repair.AppName = "报修";
        OfflinePackageInfoTableOperation.insertList(Arrays.asList(home, repair));
        // Creates the package's files under its AppID folder, so deleting the package must remove
        // that folder.
        File index = new File(FileUtils.getOfflinePackagePath() + "home/index.html");
        index.getParentFile().mkdirs();
        Files.write(index.toPath(), "<html/>".getBytes(StandardCharsets.UTF_8));

        cache.findViewById(R.id.btn_cache_manager).performClick();
        Intent manager = shadowOf(cache).getNextStartedActivity();
        assertEquals(ClearCacheDetailActivity.class.getName(), manager.getComponent().getClassName());
        ClearCacheDetailActivity detail = Robolectric.buildActivity(ClearCacheDetailActivity.class, manager).setup().get();
        RecyclerView list = detail.findViewById(R.id.rv_clear_cache_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The toolbar's right text turns on selection mode, which the select-all and delete
        // buttons act on.
        detail.findViewById(R.id.tv_toolbar_right_text).performClick();
        detail.findViewById(R.id.btn_all_select).performClick();
        detail.findViewById(R.id.btn_clear_data_delete).performClick();
        assertFalse(index.getParentFile().exists());
        // The database row stays, but its downloaded flag goes back to 0, and the list empties.
        assertEquals(0, OfflinePackageInfoTableOperation.queryAllDownloadedAppTable().get(0).IsDownloaded);
        assertEquals(0, list.getAdapter().getItemCount());
        detail.findViewById(R.id.iv_toolbar_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void feedbackIsLoggedZippedAndSent() throws Exception {
        login("zhangwei", "Passw0rd!");
        FeelBackActivity feedback = Robolectric.buildActivity(FeelBackActivity.class).setup().get();
        ((TextView) feedback.findViewById(R.id.edt_feedback)).setText("页面打不开");
        feedback.findViewById(R.id.btnw_feedback_commit).performClick();
        // The thank-you dialog shows right away while the upload continues in the background, so
        // the server is polled before the dialog is confirmed.
        assertEquals(feedback.getString(R.string.tip_feel_back), dialogText());
        waitFor("feedback on the server", () -> server.feedbackFiles("zhangwei").length > 0);
        try (ZipFile zip = new ZipFile(server.feedbackFiles("zhangwei")[0])) {
            // Reads the first zip entry as UTF-8. It must hold both the typed feedback and the
            // account line for the logged-in user.
            String log = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(log.contains("页面打不开") && log.contains("账号：zhangwei"));
        }
        clickDialog(R.id.btn_dialog_positive);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void privacyPagesLoadAndClose() {
        // Type 0 loads the user policy page and type 1 loads the privacy policy page. Each page
        // must close from its close button.
        for (int type = 0; type < 2; type++) {
            Intent intent = new Intent(BaseApplication.getInstance().getContext(), PrivacyActivity.class).putExtra("privacy_type", type);
            PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            WebView web = page.findViewById(R.id.web_privacy);
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(type == 0 ? "user_policy.html" : "privacy_policy.html"));
            page.findViewById(R.id.tvClose).performClick();
            assertTrue(page.isFinishing());
        }
    }
}
