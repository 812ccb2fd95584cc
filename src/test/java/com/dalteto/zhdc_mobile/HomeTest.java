/*
 * Drives HomeActivity under Robolectric after a login and checks several things: how many bottom
 * tabs are visible, which tab fragment is on show, the badge text, the dialog raised by a
 * "return_login" local broadcast, what a refused token does, and where StartActivity sends a saved
 * login. Each test first calls the inherited login helper. Most of them pass the Intent it returns
 * to buildActivity, so the login state it saves in the UserBaseInfo singleton is in place before
 * the screen is created. Asynchronous work such as package downloads and server answers is polled
 * with waitFor.
 */
package com.dalteto.zhdc_mobile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.application.ApplicationsFragment;
import com.dalteto.zhdc_mobile.activity.center.CenterFragment;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.activity.main.LoginActivity;
import com.dalteto.zhdc_mobile.activity.main.StartActivity;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    @Test
    public void homeShowsTabsAndDownloadsItsH5Package() {
        Intent home = login("zhangwei", "Passw0rd!");
        // Menus of type 0 are used as the bottom tabs. At least one must exist, because the first
        // tab's appId names the folder the test expects its package in.
        List<AppMenuInfo> tabs = AppMenuInfoTableOperation.getMenusByType(0);
        assertTrue(tabs.size() > 0);
        // The path is the offline package directory, then the appId, then "/index.html". The file
        // exists only after the home package has been downloaded.
        File index = new File(FileUtils.getOfflinePackagePath() + tabs.get(0).appId + "/index.html");

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        View bar = activity.findViewById(R.id.BottomNavigationView);
        // countItems counts only VISIBLE children, so this user should see exactly three tabs.
        assertEquals(3, countItems(bar));
        waitFor("home package", index::exists);
        waitFor("loading view hidden", () -> activity.findViewById(R.id.ray_main_loading).getVisibility() == View.GONE);
        // Sets a count of 3 on the tab at index 1. The texts helper then reads that tab's label
        // followed by the badge, which gives "应用|3|".
        activity.updateBottomMsgCount(1, 3);
        assertEquals("应用|3|", OfflinePackagesTest.texts(((ViewGroup) bar).getChildAt(1)));
    }

    @Test
    public void withoutAHomeMenuTheTabsOpenApplicationsAndMeAndHomeStillListens() {
        // This user has no home menu, so only two tabs are visible and the applications fragment
        // is the first one shown.
        Intent home = login("lina", "Lina#2024");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        ViewGroup bar = activity.findViewById(R.id.BottomNavigationView);
        assertEquals(2, countItems(bar));
        assertEquals(ApplicationsFragment.class, shown(activity));
        bar.getChildAt(1).performClick();
        // Idling the main looper lets the tab switch finish before shown() reads the fragments.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CenterFragment.class, shown(activity));

        // The text of the dialog that appears comes from the broadcast's "Message" extra.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("return_login").putExtra("Message", "请重新登录"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请重新登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_centent)).getText().toString());
    }

    /** The class of the tab fragment on show. */
    private static Class<?> shown(HomeActivity activity) {
        // Returns the class of the first fragment that is not hidden. It returns null when there
        // are no fragments or all are hidden.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) return fragment.getClass();
        }
        return null;
    }

    @Test
    public void refusedTokenReturnsToLogin() {
        Intent home = login("zhangwei", "Passw0rd!");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        // The token is replaced after setup, so the next request carries a token the server
        // refuses.
        UserBaseInfo.getInstance().saveToken("expired-token");
        com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool.getInstance().getVersion();
        waitFor("return-to-login dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.tv_dialog_centent);
            // A dialog whose text contains "消息提醒" is passed over. Only a showing dialog with some
            // other non-empty text ends the wait.
            return d.isShowing() && t != null && t.getText().length() > 0 && !t.getText().toString().contains("消息提醒");
        });
        // Pressing the positive button must start LoginActivity and leave an empty token, as the
        // next two asserts check.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserBaseInfo.getInstance().getToken().isEmpty());
    }

    @Test
    public void splashWithSavedLoginOpensHomeOrLoginWhenRefreshIsRefused() {
        // Only the saved login matters here. The returned Intent is not used, since StartActivity
        // is built with no Intent.
        login("zhangwei", "Passw0rd!");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor("home", () -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // expired token and an unknown refresh token: the refresh is refused
        UserBaseInfo.getInstance().saveTokenExpiryDate("2020/01/01 10:00");
        UserBaseInfo.getInstance().saveTokenRefresh("unknown");
        // A new StartActivity reads the expiry date and refresh token written just above.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor("login", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts the direct children of the bar whose visibility is VISIBLE; INVISIBLE and GONE items
     * are left out. The bar must be a ViewGroup.
     */
    private static int countItems(View bar) {
        int n = 0;
        for (int i = 0; i < ((ViewGroup) bar).getChildCount(); i++) {
            if (((ViewGroup) bar).getChildAt(i).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }
}
