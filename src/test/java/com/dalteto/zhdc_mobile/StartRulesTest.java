/*
 * Robolectric tests of start-up rules: when a stored token is refreshed, how login data is kept,
 * and how the app's folders are laid out. Each token case logs in through the real login screen
 * against the test server, sets an expiry time, then calls LoginModel's refresh decision directly
 * with a listener that records whether it chose Home or Login.
 */
package com.dalteto.zhdc_mobile;

import com.dalteto.zhdc_mobile.activity.main.LoginModel;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartRulesTest extends TestSupport {

    @Test
    public void tokenIsRefreshedOnlyWhenCloseToExpiryOrExpired() {
        login("zhangwei", "Passw0rd!");
        UserBaseInfo user = UserBaseInfo.getInstance();
        String token = user.getToken();

        // 72 hours ahead is far from expiry, so Home is chosen and the token stays the same.
        user.saveTokenExpiryDate(inHours(72));
        assertEquals("home", refresh());
        assertEquals(token, user.getToken());

        // Two hours ahead counts as close to expiry: Home is reported at once, while the new token
        // arrives later, so the test waits for it.
        user.saveTokenExpiryDate(inHours(2));
        assertEquals("home", refresh());
        waitFor("refreshed token", () -> !token.equals(user.getToken()));

        // An expired token is renewed before the decision, so the token already differs when Home
        // is reported.
        user.saveTokenExpiryDate(inHours(-1));
        String second = user.getToken();
        assertEquals("home", refresh());
        assertNotEquals(second, user.getToken());

        // Expired, with a refresh token the server does not know: the refresh fails and the
        // decision is Login.
        user.saveTokenExpiryDate(inHours(-1));
        user.saveTokenRefresh("unknown");
        assertEquals("login", refresh());
    }

    @Test
    public void loginIsStoredEncryptedAndMenusTabled() throws Exception {
        login("zhangwei", "Passw0rd!");
        String token = UserBaseInfo.getInstance().getToken();
        // Reads the raw preferences file, which must contain neither the token nor its key name in
        // plain text.
        File prefs = new File(BaseApplication.getInstance().getContext().getApplicationInfo().dataDir,
                "shared_prefs/ifca_share_data.xml");
        String raw = new String(Files.readAllBytes(prefs.toPath()), "UTF-8");
        assertFalse(raw.contains(token));
        assertFalse(raw.contains("ifca_token"));
        // The server's menus are stored in the table by type: one of type 0 and two of type 1.
        assertEquals(1, AppMenuInfoTableOperation.getMenusByType(0).size());
        assertEquals(2, AppMenuInfoTableOperation.getMenusByType(1).size());
    }

    @Test
    public void eachJobHasOneFolderUnderTheAppRoot() {
        // Every path hangs off the root, which ends with a slash so names can be appended;
        // downloads, offline packages and package files share packages/, temp and upload paths
        // share upload/, and the cache is the root itself.
        String root = FileUtils.getRootPath();
        assertTrue(root.endsWith("/"));
        assertEquals(root + "packages/", FileUtils.getBaseDir());
        assertEquals(FileUtils.getBaseDir(), FileUtils.getDownloadDirName());
        assertEquals(FileUtils.getBaseDir(), FileUtils.getOfflinePackagePath());
        assertEquals(FileUtils.getBaseDir(), FileUtils.getPackageDir());
        assertEquals(root + "upload/", FileUtils.getTempDir());
        assertEquals(FileUtils.getTempDir(), FileUtils.getDirPath());
        assertEquals(root, FileUtils.getCachePath());
        assertEquals(FileUtils.getImageDir(), FileUtils.getImageCachePath());
    }

    private static String inHours(int hours) {
        // Formats now plus the given hours at minute precision, the form passed to
        // saveTokenExpiryDate; negative hours give a past time, so -1 is an hour ago.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + hours * 3600_000L));
    }

    private static String refresh() {
        // A one-slot array lets the callbacks, which may run later on the looper, pass the choice
        // back; null means no decision yet.
        String[] where = new String[1];
        new LoginModel().refreshToken(new LoginModel.OnRefreshTokenListener() {
            @Override
            public void launchHome() {
                where[0] = "home";
            }

            @Override
            public void launchLogin() {
                where[0] = "login";
            }
        });
        // The decision may wait on a network answer, so the looper is run until one of the
        // callbacks has fired.
        waitFor("refresh decision", () -> where[0] != null);
        return where[0];
    }
}
