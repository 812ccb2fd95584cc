/*
 * Checks the offline package manager end to end against served copies of test data: first download
 * of every package, detecting and applying a changed package, and resuming a failed download from
 * a new screen. Each of these tests calls copyData and serve, logs in, then opens the manager and
 * waits for its loading dialog to close. The list is checked as one flattened string built by
 * texts(). Separate tests cover ZipUtils unzip, the project switch adapter's listener calls, and
 * which mobile-data setting NetworkSetActivity saves.
 */
package com.dalteto.zhdc_mobile;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.offlinepackage.NetworkSetActivity;
import com.dalteto.zhdc_mobile.adapter.WorkOfflineProjectDataAdapter;
import com.dalteto.zhdc_mobile.activity.offlinepackage.OfflinePackageManagerActivity;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.callback.ProjectDataListener;
import com.dalteto.zhdc_mobile.entity.ProjectDataInfo;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.ZipUtils;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.sevenheaven.iosswitch.ShSwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflinePackagesTest extends TestSupport {

    /** The texts under a view, "|"-separated in layout order. */
    static String texts(View view) {
        // A TextView, which includes buttons, gives its text plus "|". A ViewGroup gives its
        // children's texts in order. Any other view gives "". For example, a group holding the
        // labels "A" and "B" gives "A|B|".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    private OfflinePackageManagerActivity openManager() {
        OfflinePackageManagerActivity manager = Robolectric.buildActivity(OfflinePackageManagerActivity.class).setup().get();
        // The wait ends when the latest dialog is no longer showing, so the manager must have
        // shown a dialog while loading.
        waitFor("package list", () -> !ShadowDialog.getLatestDialog().isShowing());
        return manager;
    }

    @Test
    public void managerDownloadsAllThenUpdatesChangedPackage() throws Exception {
        File data = copyData();
        serve(data);
        login("zhangwei", "Passw0rd!");
        OfflinePackageManagerActivity manager = openManager();
        View list = manager.findViewById(R.id.rv_commond);
        // Each row flattens to name, size ending in "B" and state, after a group heading. The
        // second argument is the message, so a mismatch prints the actual text.
        assertTrue(texts(list), texts(list).matches("常用\\|首页\\|\\d.*B\\|未下载\\|工程\\|报修\\|\\d.*B\\|未下载\\|"));
        // The first list sets the tip flag. An unchanged list clears it, and a changed package
        // sets it again, as the later asserts show.
        assertTrue(UserBaseInfo.getInstance().getIsTipOfflinePackage());

        manager.findViewById(R.id.btn_all_start).performClick();
        waitFor("both downloaded", () -> texts(list).matches("常用\\|首页\\|.*\\|已下载\\|工程\\|报修\\|.*\\|已下载\\|"));
        File home = new File(FileUtils.getDownloadDirName(), "home/index.html");
        assertTrue(home.isFile() && new File(FileUtils.getDownloadDirName(), "repair/index.html").isFile());
        // After unpacking, the downloaded zip no longer remains in the package folder.
        assertFalse(new File(FileUtils.getDownloadDirName(), "home/home.zip").exists());

        // an unchanged list keeps the states and sets no tip; a changed package is marked "update"
        manager.finish();
        assertTrue(texts(openManager().findViewById(R.id.rv_commond)).contains("首页|"));
        assertFalse(UserBaseInfo.getInstance().getIsTipOfflinePackage());
        // Changing a file the server holds makes the next list mark the home package as updatable.
        Files.write(new File(data, "packages/home/index.html").toPath(), "<p>v2</p>".getBytes(StandardCharsets.UTF_8));
        manager = openManager();
        View list2 = manager.findViewById(R.id.rv_commond);
        assertTrue(texts(list2), texts(list2).matches("常用\\|首页\\|.*\\|可更新\\|工程\\|报修\\|.*\\|已下载\\|"));
        assertTrue(UserBaseInfo.getInstance().getIsTipOfflinePackage());

        manager.findViewById(R.id.btn_all_update).performClick();
        // The update must also replace the unpacked file's contents with the new text.
        waitFor("home updated", () -> texts(list2).matches("常用\\|首页\\|.*\\|已下载\\|工程\\|报修\\|.*\\|已下载\\|"));
        assertEquals("<p>v2</p>", new String(Files.readAllBytes(home.toPath()), StandardCharsets.UTF_8));

        manager.findViewById(R.id.iv_toolbar_right).performClick();
        Intent set = shadowOf(manager).getNextStartedActivity();
        assertEquals(NetworkSetActivity.class.getName(), set.getComponent().getClassName());
        // The toolbar's right icon opens NetworkSetActivity with the download-setting extra set to
        // true.
        assertTrue(set.getBooleanExtra(NetworkSetActivity.IS_DOWNLOAD_TYPE, false));
    }

    @Test
    public void emptyPackageListClosesTheLoadingDialog() throws Exception {
        File data = copyData();
        // A list with no groups and no packages must still close the loading dialog; otherwise
        // openManager would keep waiting.
        Files.write(new File(data, "offline-packages.json").toPath(),
                "{\"Groups\":[],\"AppPackages\":[]}".getBytes(StandardCharsets.UTF_8));
        serve(data);
        login("zhangwei", "Passw0rd!");
        assertEquals("", texts(openManager().findViewById(R.id.rv_commond)));
    }

    @Test
    public void failedDownloadIsResumedFromANewScreen() throws Exception {
        File data = copyData();
        serve(data);
        login("zhangwei", "Passw0rd!");
        OfflinePackageManagerActivity manager = openManager();
        File repair = new File(data, "packages/repair");
        // Moving the repair package away on the server makes its download end in an error.
        assertTrue(repair.renameTo(new File(data, "repair.off")));
        manager.findViewById(R.id.btn_all_start).performClick();
        // OkDownload tasks are looked up by their download URL, which names the package with
        // "appid".
        String tag = server.baseUrl() + "api/Package/DownloadPackage?appid=repair";
        waitFor("repair failed", () -> OkDownload.getInstance().getTask(tag) != null
                && OkDownload.getInstance().getTask(tag).progress.status == Progress.ERROR);
        manager.finish();

        // Once the package is back, a new manager screen must finish the download that failed
        // before.
        assertTrue(new File(data, "repair.off").renameTo(repair));
        manager = openManager();
        View list = manager.findViewById(R.id.rv_commond);
        manager.findViewById(R.id.btn_all_start).performClick();
        waitFor("repair downloaded", () -> texts(list).endsWith("报修|482B|已下载|"));
    }

    @Test
    public void unzipClosesTheArchiveAndFailsOnACorruptEntry() throws Exception {
        File dir = Files.createTempDirectory("unzip").toFile();
        File zip = new File(dir, "home.zip");
        // Writes a one-entry archive for the unzip to extract.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<p>v1</p>".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(ZipUtils.unzipFile(zip.getPath(), dir.getPath()));
        assertEquals("<p>v1</p>", new String(Files.readAllBytes(new File(dir, "index.html").toPath()), StandardCharsets.UTF_8));
        // On Linux, /proc/self/fd lists the process's open descriptors. None may resolve to the
        // zip, which shows the unzip closed it.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(zip.getCanonicalPath(), fd.getCanonicalPath());
        }

        // the entry's compressed data made unreadable: the unzip fails
        byte[] bytes = Files.readAllBytes(zip.toPath());
        // A ZIP local header is 30 bytes, with the name length at offset 26 and the extra length
        // at 28. Only their low bytes are read here. The sum points at the entry's first data
        // byte; for example, "index.html" (10 bytes) with no extra field gives 40. Setting that
        // byte to 0xff spoils the entry's data.
        bytes[30 + (bytes[26] & 0xff) + (bytes[28] & 0xff)] = (byte) 0xff;
        Files.write(zip.toPath(), bytes);
        assertFalse(ZipUtils.unzipFile(zip.getPath(), dir.getPath()));
    }

    @Test
    public void projectSwitchReportsToTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        ProjectDataInfo project = new ProjectDataInfo();
        project.isDownloaded = 2;
        WorkOfflineProjectDataAdapter adapter = new WorkOfflineProjectDataAdapter(app, Collections.singletonList(project), new ProjectDataListener() {
            public void onProjectSelected(int index, ProjectDataInfo data) { calls.add("on " + index); }
            public void onProjectUnselected(int index, ProjectDataInfo data) { calls.add("off " + index); }
        }) {};
        BaseRecyclerViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        row.getView(R.id.sbtn_offline_app_download).performClick();
        row.getView(R.id.sbtn_offline_app_download).performClick();
        // Two clicks turn the switch on and then off, so the listener hears a selection and then
        // an unselection of row 0.
        assertEquals(Arrays.asList("on 0", "off 0"), calls);
    }

    @Test
    public void mobileDataSwitchSavesTheSettingNamedByItsExtra() {
        // Both settings start true on each pass, so the switch begins on. One click must turn off
        // only the setting the extra names and leave the other true.
        for (boolean download : new boolean[]{true, false}) {
            UserBaseInfo.getInstance().putDownloadNetworkForMobile(true);
            UserBaseInfo.getInstance().putUploadNetworkForMobile(true);
            NetworkSetActivity set = Robolectric.buildActivity(NetworkSetActivity.class,
                    new Intent().putExtra(NetworkSetActivity.IS_DOWNLOAD_TYPE, download)).setup().get();
            assertEquals(set.getString(download ? R.string.user_network_is_mobile_download : R.string.user_network_is_mobile_upload),
                    ((TextView) set.findViewById(R.id.tv_network_set)).getText().toString());
            ShSwitchView switchView = set.findViewById(R.id.sbtn_download_set);
            assertTrue(switchView.isOn());
            switchView.performClick();
            assertEquals(!download, UserBaseInfo.getInstance().getDownloadNetworkForMobile());
            assertEquals(download, UserBaseInfo.getInstance().getUploadNetworkForMobile());
        }
    }
}
