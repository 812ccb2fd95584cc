/*
 * Drives the password screens end to end with Robolectric: changing the password from settings,
 * the forgotten-password flow (ID and phone check, SMS code, new password, result page), and how
 * the reset screens behave on server refusals, answers with no JSON body, refused connections, no
 * network, and a screen closed while a request is pending. Each test types into views with fill,
 * taps a button, then checks a toast or dialog. It checks right away when the message appears on
 * the tap itself, and with waitFor when it depends on the server's answer. The successful paths
 * end by logging in with the new password, so they also show the server kept the change.
 */
package com.dalteto.zhdc_mobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.center.ForgetPasswordActivity;
import com.dalteto.zhdc_mobile.activity.center.SetNewPasswordFragment;
import com.dalteto.zhdc_mobile.activity.center.SettingActivity;
import com.dalteto.zhdc_mobile.activity.main.LoginActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.widget.VerifyCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static com.dalteto.zhdc_mobile.CentreAndSettingsTest.dialogText;
import static com.dalteto.zhdc_mobile.CentreAndSettingsTest.login;
import static com.dalteto.zhdc_mobile.CentreAndSettingsTest.startedClass;
import static com.dalteto.zhdc_mobile.CentreAndSettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordsTest extends TestSupport {
    /**
     * The matching ID and phone pair the tests treat as valid; the forgot-password test alters
     * each one to get the page's own errors.
     */
    private static final String ID = "110105199003070017";
    private static final String PHONE = "13800000001";

    /**
     * Sets each view in ids to the value at the same index. The loop runs over ids, so values
     * needs at least as many entries (fewer throws ArrayIndexOutOfBoundsException) and extra
     * values are ignored.
     */
    private static void fill(android.app.Activity page, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((TextView) page.findViewById(ids[i])).setText(values[i]);
        }
    }

    @Test
    public void modifyPasswordChecksInputThenServerThenNewLoginWorks() {
        // Logs in with the current password, which the end of this test replaces.
        login("zhangwei", "Passw0rd!");
        SettingActivity page = CentreAndSettingsTest.setting("ModifyPassword");
        int[] fields = {R.id.edt_old_password, R.id.edt_new_password, R.id.edt_new_again_password};
        // Each row pairs with the tip at the same index: empty old, empty new, empty repeat, new
        // equal to old, and a repeat that differs. So row 3, with all three set to Passw0rd!, must
        // give tip_modify_passwrod_same.
        String[][] cases = {{"", "", ""}, {"Passw0rd!", "", ""}, {"Passw0rd!", "Passw0rd!", ""},
                {"Passw0rd!", "Passw0rd!", "Passw0rd!"}, {"Passw0rd!", "N3wPass!", "N3wPass?"}};
        int[] tips = {R.string.tip_input_old_password, R.string.tip_input_new_password, R.string.tip_input_again_new_password,
                R.string.tip_modify_passwrod_same, R.string.tip_input_password_not_same};
        // These tips are compared right after the click with no waiting, so the page shows them on
        // the tap itself.
        for (int i = 0; i < cases.length; i++) {
            fill(page, fields, cases[i]);
            page.findViewById(R.id.btn_modify_password).performClick();
            assertEquals(page.getString(tips[i]), dialogText());
        }
        // the server's checks: length, then the old password
        fill(page, fields, "Passw0rd!", "abc", "abc");
        page.findViewById(R.id.btn_modify_password).performClick();
        waitFor("too short", () -> dialogText().equals("新密码不能少于6位"));
        // A valid new pair with a wrong old password leaves the old password as the only thing the
        // server can refuse.
        fill(page, fields, "Wrong0rd!", "N3wPass!", "N3wPass!");
        page.findViewById(R.id.btn_modify_password).performClick();
        waitFor("wrong old password", () -> dialogText().equals("原密码不正确"));

        // A correct change sends the user to the login screen; the login with N3wPass! that
        // follows succeeds only if the server stored it.
        fill(page, fields, "Passw0rd!", "N3wPass!", "N3wPass!");
        page.findViewById(R.id.btn_modify_password).performClick();
        waitFor("login screen", () -> startedClass(page).equals(LoginActivity.class.getName()));
        login("zhangwei", "N3wPass!");
    }

    @Test
    public void forgotPasswordChecksSendsVerifiesAndSetsNewPassword() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // fill.
        ForgetPasswordActivity page = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        int[] fields = {R.id.edt_id_number, R.id.edt_phone_number};
        TextView send = page.findViewById(R.id.tv_seed_code);
        // This ID differs from ID only in its last character and is refused with
        // tip_id_number_error, read from the latest toast at once.
        fill(page, fields, "110105199003070018", PHONE);
        send.performClick();
        assertEquals(page.getString(R.string.tip_id_number_error), ShadowToast.getTextOfLatestToast());
        // A seven-digit phone number gives tip_phone_number_error.
        fill(page, fields, ID, "1380000");
        send.performClick();
        assertEquals(page.getString(R.string.tip_phone_number_error), ShadowToast.getTextOfLatestToast());
        fill(page, fields, ID, PHONE);
        send.performClick();
        // After a good send the code box holds six digits, and the send button turns into a
        // countdown reading 59 followed by tip_seed_code_btn.
        waitFor("code filled in", () -> text(page, R.id.edt_verification_code).matches("\\d{6}"));
        waitFor("count down", () -> text(page, R.id.tv_seed_code).equals("59" + page.getString(R.string.tip_seed_code_btn)));

        // Next step swaps in the new-password page; edt_again_password exists only there, so
        // finding it marks the switch.
        page.findViewById(R.id.btn_next_step).performClick();
        waitFor("new password page", () -> page.findViewById(R.id.edt_again_password) != null);
        int[] passwords = {R.id.edt_new_password, R.id.edt_again_password};
        // Here abc with a matching repeat is refused by the page with tip_password_length, while
        // the settings screen lets a short password reach the server.
        String[][] cases = {{"", ""}, {"abc", ""}, {"abc", "abc"}, {"N3wPass!", "N3wPass?"}};
        int[] tips = {R.string.tip_input_new_password, R.string.tip_input_again_new_password,
                R.string.tip_password_length, R.string.tip_password_not_same};
        for (int i = 0; i < cases.length; i++) {
            fill(page, passwords, cases[i]);
            page.findViewById(R.id.btn_last).performClick();
            assertEquals(page.getString(tips[i]), ShadowToast.getTextOfLatestToast());
        }
        fill(page, passwords, "N3wPass!", "N3wPass!");
        page.findViewById(R.id.btn_last).performClick();
        waitFor("result page", () -> page.findViewById(R.id.tv_reset_password_result) != null);
        assertEquals(page.getString(R.string.modify_success), text(page, R.id.tv_reset_password_result));
        // The complete button finishes the whole activity, and the login after it proves the reset
        // reached the server.
        page.findViewById(R.id.btn_reset_password_complete).performClick();
        assertTrue(page.isFinishing());
        login("zhangwei", "N3wPass!");
    }

    @Test
    public void resetPasswordErrorsPictureCodeAndOffline() {
        ForgetPasswordActivity page = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        int[] fields = {R.id.edt_id_number, R.id.edt_phone_number};
        View send = page.findViewById(R.id.tv_seed_code);
        assertEquals(View.GONE, page.findViewById(R.id.ray_again_verifycode).getVisibility());
        // A phone number that is not paired with ID is refused by the server, whose message
        // arrives as a toast.
        fill(page, fields, ID, "13800000009");
        send.performClick();
        waitFor("server's message", () -> "身份证号与手机号不匹配".equals(ShadowToast.getTextOfLatestToast()));
        // an answer without a JSON body
        BaseApplication.getInstance().setAddress(server.baseUrl() + "none/");
        // Only the loading dialog is checked: the send must close it even though the answer has
        // nothing to parse.
        send.performClick();
        waitFor("loading closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Setting the address back lets the following sends reach the normal server.
        BaseApplication.getInstance().setAddress(server.baseUrl());
        fill(page, fields, ID, PHONE);
        send.performClick();
        waitFor("code filled in", () -> !text(page, R.id.edt_verification_code).isEmpty());

        // from the third send the picture code must match first
        assertEquals(View.VISIBLE, page.findViewById(R.id.ray_again_verifycode).getVisibility());
        // getVerifyCodeStr returns the code the view draws, so the test can type the right answer.
        VerifyCodeView picture = page.findViewById(R.id.verifycode_view);
        ((TextView) page.findViewById(R.id.edt_code)).setText("x");
        // A picture code of x does not match, and verifycode_invalid is shown at once.
        send.performClick();
        assertEquals(page.getString(R.string.verifycode_invalid), ShadowToast.getTextOfLatestToast());
        ((TextView) page.findViewById(R.id.edt_verification_code)).setText("");
        ((TextView) page.findViewById(R.id.edt_code)).setText(picture.getVerifyCodeStr());
        // The SMS box was emptied just before, so the wait ends only when a new code is filled in.
        send.performClick();
        waitFor("new code", () -> !text(page, R.id.edt_verification_code).isEmpty());

        // a wrong SMS code is refused
        ((TextView) page.findViewById(R.id.edt_verification_code)).setText("abc");
        // Clearing the toasts keeps the earlier verifycode_invalid toast from ending the wait
        // before the server answers.
        ShadowToast.reset();
        page.findViewById(R.id.btn_next_step).performClick();
        waitFor("refused", () -> page.getString(R.string.verifycode_invalid).equals(ShadowToast.getTextOfLatestToast()));
        // The page must still be on the first step, with no new-password field.
        assertFalse(page.findViewById(R.id.edt_again_password) != null);

        // offline: a message and no loading dialog left
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the send is refused at once with tip_network_unfind, and no
        // loading dialog is left showing.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((TextView) page.findViewById(R.id.edt_code)).setText(picture.getVerifyCodeStr());
        send.performClick();
        assertEquals(page.getString(R.string.tip_network_unfind), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resetPasswordRequestsWithoutAnAnswerCloseTheLoading() {
        ForgetPasswordActivity page = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // A valid pair and a six-digit code, so each next-step tap sends a verify request.
        fill(page, new int[]{R.id.edt_id_number, R.id.edt_phone_number, R.id.edt_verification_code}, ID, PHONE, "123456");
        // a verify answer without a JSON body, then no server at the address
        for (String address : new String[]{server.baseUrl() + "none/", "http://127.0.0.1:1/"}) {
            BaseApplication.getInstance().setAddress(address);
            // Resetting on each pass stops the first pass's toast from satisfying the second wait.
            ShadowToast.reset();
            page.findViewById(R.id.btn_next_step).performClick();
            waitFor("refused", () -> page.getString(R.string.verifycode_invalid).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // The address is still the unreachable one, so this checks that a failed code send also
        // closes the loading dialog.
        page.findViewById(R.id.tv_seed_code).performClick();
        waitFor("loading closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the view, answers its request with an error, and leaves the screen after the answer is posted to the main thread. */
    private static void leaveWhilePending(ActivityController<ForgetPasswordActivity> controller, int view) throws IOException {
        ForgetPasswordActivity page = controller.get();
        // Listening on a free loopback port with a backlog of one lets the test hold the request
        // and choose when the answer is written.
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            BaseApplication.getInstance().setAddress("http://127.0.0.1:" + held.getLocalPort() + "/");
            page.findViewById(view).performClick();
            // Idling the main looper runs the tap's work so the request is made; accept then
            // blocks until it connects.
            shadowOf(Looper.getMainLooper()).idle();
            try (Socket answer = held.accept()) {
                // A 400 whose Content-Length of 2 matches the two-byte body {}; the request bytes
                // are read before the socket closes, so unread input does not turn the close into
                // a reset.
                answer.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 2\r\n\r\n{}".getBytes());
                answer.getInputStream().read(new byte[4096]);
            }
        }
        // The answer is handled off the main thread; the loop waits up to 15 seconds, 20 ms at a
        // time, until work has been posted to the main looper, which is then no longer idle.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out waiting for the answer", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The screen is finished and destroyed before the posted answer runs. The last idle
        // delivers it to a destroyed activity, and any exception there fails the test.
        page.finish();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingWhileARequestIsPendingKeepsTheAppRunning() throws IOException {
        // First case: leaving while a code send is pending.
        ActivityController<ForgetPasswordActivity> page = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
        fill(page.get(), new int[]{R.id.edt_id_number, R.id.edt_phone_number}, ID, PHONE);
        leaveWhilePending(page, R.id.tv_seed_code);

        // Second case: leaving while the verify request of next step is pending.
        page = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
        fill(page.get(), new int[]{R.id.edt_id_number, R.id.edt_phone_number, R.id.edt_verification_code}, ID, PHONE, "123456");
        leaveWhilePending(page, R.id.btn_next_step);

        page = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
        Bundle codes = new Bundle();
        codes.putString(SetNewPasswordFragment.PARAMS_ID_NUMBER, ID);
        codes.putString(SetNewPasswordFragment.PARAMS_PHONE_NUMBER, PHONE);
        codes.putString(SetNewPasswordFragment.PARAMS_CODE, "123456");
        // nextStepFunc with the three values opens the new-password page without a verify round
        // trip, and the idle lets that page appear before its fields are filled.
        page.get().nextStepFunc(codes);
        shadowOf(Looper.getMainLooper()).idle();
        fill(page.get(), new int[]{R.id.edt_new_password, R.id.edt_again_password}, "N3wPass!", "N3wPass!");
        leaveWhilePending(page, R.id.btn_last);
    }
}
