/*
 * Follows the launch path. PrivacyAc shows a consent dialog, StartActivity sends a new user to
 * LoginActivity, and a good login opens HomeActivity. It also checks the login form's order of
 * checks and a repeated login sent straight through BaseRequestDataThreadPool. Screens are built
 * with Robolectric, started screens are read from the shadow activity's queue of next started
 * activities, and dialog texts are read from the latest ShadowDialog. Consent and the token
 * persist in UserBaseInfo, so the second PrivacyAc launch skips the dialog.
 */
package com.dalteto.zhdc_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.PrivacyAc;
import com.dalteto.zhdc_mobile.activity.center.PrivacyActivity;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.activity.main.LoginActivity;
import com.dalteto.zhdc_mobile.activity.main.StartActivity;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.CryptoUtils;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest extends TestSupport {

    /** The user's way from the launcher, with nothing set in between: the login screen finds the server setting. */
    @Test
    public void firstLaunchGoesThroughConsentSplashAndLoginToHome() {
        PrivacyAc privacy = Robolectric.buildActivity(PrivacyAc.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On first launch, with no consent saved, the consent dialog is showing.
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tvPrivacyPolicy).performClick();
        Intent policy = shadowOf(privacy).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), policy.getComponent().getClassName());
        // The policy link opens PrivacyActivity with "privacy_type" 1.
        assertEquals(1, policy.getIntExtra("privacy_type", -1));

        dialog.findViewById(R.id.btnYes).performClick();
        // Accepting saves consent, starts StartActivity and finishes the consent screen.
        assertTrue(UserBaseInfo.getInstance().getIsAgessPrivacy());
        Intent splash = shadowOf(privacy).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(privacy.isFinishing());

        // second launch goes straight on
        PrivacyAc again = Robolectric.buildActivity(PrivacyAc.class).setup().get();
        assertEquals(StartActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // The Intent PrivacyAc started is passed on, so StartActivity sees the same extras it
        // would at run time.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, splash).setup().get();
        waitFor("login screen", () -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // Completing the login through the helper ends the path begun at the launcher.
        login("zhangwei", "Passw0rd!");
    }

    @Test
    public void loginChecksInputThenServerThenOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView name = login.findViewById(R.id.edt_login_username);
        TextView password = login.findViewById(R.id.edt_login_password);

        // With both fields empty, a dialog asks for the user name. The assert checks only that
        // prompt, made before any request.
        login.findViewById(R.id.btn_login).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_centent)).getText()
                .toString().contains(login.getString(R.string.tip_please_input_name)));

        name.setText("zhangwei");
        password.setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // Ends once the dialog shows text that is neither the logging-in tip nor the input prompt,
        // which is the server's error for the wrong password.
        waitFor("error message", () -> dialogText().length() > 0 && !dialogText().equals(login.getString(R.string.tip_loging))
                && !dialogText().contains(login.getString(R.string.tip_please_input_name)));
        assertTrue(UserBaseInfo.getInstance().getToken().isEmpty());

        password.setText("Passw0rd!");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("home screen", () -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertFalse(UserBaseInfo.getInstance().getToken().isEmpty());
        // The display name saved after login comes from the server's answer.
        assertEquals("张伟", UserBaseInfo.getInstance().getDisplayName());
    }

    @Test
    public void sameUserLoggingInAgainGetsTheAnswerText() throws Exception {
        login("zhangwei", "Passw0rd!");
        UserBaseInfo user = UserBaseInfo.getInstance();
        // Arrays.copyOf cuts the key bytes to 16, or pads them with zero bytes, before they are
        // used to encrypt the password.
        String password = CryptoUtils.encrypt("Passw0rd!".getBytes(StandardCharsets.UTF_8), Arrays.copyOf("<SIGN_KEY>".getBytes(), 16));
        // A one-element array lets the callback lambda hand its result back to the test thread.
        JSONObject[] answer = new JSONObject[1];
        BaseRequestDataThreadPool.getInstance().loginFunc(user.getUserLoginInfo("zhangwei", password,
                user.getEnterpriseCode(), user.getSystemCode()), (isSuccess, result) -> answer[0] = result);
        waitFor("login answer", () -> answer[0] != null);
        assertTrue(answer[0].getString("Result").contains("Token"));
    }

    /**
     * Returns "" when there is no dialog or no content text view, so wait conditions can call it
     * before any dialog exists.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(R.id.tv_dialog_centent);
        return t == null ? "" : t.getText().toString();
    }
}
