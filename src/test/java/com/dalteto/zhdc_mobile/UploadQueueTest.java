/*
 * Robolectric tests of the upload queue. Pending tasks live in the UploadTaskTableOperation table
 * and finished ones in UploadCompleteTableOperation. The tests check how the task manager and the
 * two-page upload list show these tasks, how start, pause, resume and delete move them between
 * tables and remove their zip files, and how network changes, service commands and handler
 * messages drive uploads. The helpers seed both tables directly, find list rows by their joined
 * texts, and wait on wall-clock time or conditions while the main looper runs. Each chunk check
 * relies on 307200-byte steps in the stored finished count.
 */
package com.dalteto.zhdc_mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.center.TaskManagerActivity;
import com.dalteto.zhdc_mobile.activity.center.TaskUploadListActivity;
import com.dalteto.zhdc_mobile.activity.offlinepackage.NetworkSetActivity;
import com.dalteto.zhdc_mobile.adapter.UploadingListAdapter2;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.database.UploadCompleteTableOperation;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.service.UploadService;
import com.dalteto.zhdc_mobile.upload.UploadHandler;
import com.dalteto.zhdc_mobile.upload.UploadManager2;
import com.dalteto.zhdc_mobile.upload.UploadTaskHolder;
import com.dalteto.zhdc_mobile.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static com.dalteto.zhdc_mobile.OfflinePackagesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest extends TestSupport {

    /** A zip of random bytes stored as a pending task, as the web plugin stores one. */
    private static UploadTaskInfo addTask(String appId, String title, int size) throws Exception {
        // The Random is seeded with the size, so two tasks of equal size get identical bytes. The
        // parent folder must exist before Files.write, which does not create it.
        UploadTaskInfo info = new UploadTaskInfo();
        info.taskId = UUID.randomUUID().toString();
        File file = new File(FileUtils.getTempDir() + appId + "/" + info.taskId + ".zip");
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        info.filePath = file.getPath();
        info.fileSize = size;
        info.AgentId = appId;
        info.title = title;
        info.status = "Pause";
        info.userName = UserBaseInfo.getInstance().getUserName();
        UploadTaskTableOperation.insertData(info);
        return info;
    }

    private static void addDone(String appId, String title, String status, String tip) {
        // The file under /x/ is never created; only the record matters. Its 2048 bytes show as
        // 2.0KB.
        UploadCompleteTaskInfo info = new UploadCompleteTaskInfo();
        info.taskId = UUID.randomUUID().toString();
        info.filePath = "/x/" + info.taskId + ".zip";
        info.fileSize = 2048;
        info.AgentId = appId;
        info.title = title;
        info.UploadDate = "2024-05-06 07:08:09";
        info.status = status;
        info.strTip = tip;
        info.userName = UserBaseInfo.getInstance().getUserName();
        UploadCompleteTableOperation.insertData(info);
    }

    /** The row of the list whose first text is the title. */
    private static View row(RecyclerView list, String title) {
        // Only laid-out children are searched. The trailing "|" makes the title match the whole
        // first text, so a longer title that merely begins with it does not match.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(title + "|")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Lets the given time pass while the main looper runs. */
    private static void pass(long millis) {
        // Wall time rather than looper time is used because uploads run on their own threads. The
        // strict > waits at least the full span.
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
    }

    private static UploadTaskHolder holder(UploadTaskInfo task) {
        UploadTaskHolder holder = new UploadTaskHolder();
        holder.taskInfo = task;
        return holder;
    }

    /** The upload service as the app's intents drive it, one command per call. */
    private static void command(UploadService service, String action, UploadTaskInfo task) {
        // The same start id 1 is given on every call. The task travels as the "UploadInfo" extra.
        service.onStartCommand(new Intent(action).putExtra("UploadInfo", task), 0, 1);
    }

    /** The actions of the local broadcasts sent from now on. */
    private static List<String> localBroadcasts(String... actions) {
        List<String> seen = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        // Register before the action that sends, since earlier broadcasts are not seen. A missing
        // isSuccess extra counts as success, so only an explicit false adds ":failed". The
        // returned list keeps filling after this method returns.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction() + (intent.getBooleanExtra("isSuccess", true) ? "" : ":failed"));
            }
        }, filter);
        return seen;
    }

    private static UploadTaskInfo stored(UploadTaskInfo task) {
        // The table is read fresh on each call, so the result reflects the latest status and
        // finished count. It is null once the task has left the pending table.
        for (UploadTaskInfo t : UploadTaskTableOperation.queryAllTaskInfo()) {
            if (t.taskId.equals(task.taskId)) return t;
        }
        return null;
    }

    @Test
    public void taskManagerListsAppsWithPendingCounts() throws Exception {
        login("zhangwei", "Passw0rd!");
        // The two pending repair tasks give the count 2. The home app has only a finished record,
        // so it is listed with 0 pending.
        addTask("repair", "报修单1", 100);
        addTask("repair", "报修单2", 100);
        addDone("home", "首页单", "1", "");
        TaskManagerActivity manager = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.rv_task_manager);
        assertEquals("报修|2|首页|0|", texts(list));

        manager.findViewById(R.id.iv_toolbar_right).performClick();
        // The extra defaults to true here, so the assertion fails unless the settings screen is
        // opened explicitly in upload mode.
        assertFalse(shadowOf(manager).getNextStartedActivity().getBooleanExtra(NetworkSetActivity.IS_DOWNLOAD_TYPE, true));
    }

    private TaskUploadListActivity openLists() {
        return Robolectric.buildActivity(TaskUploadListActivity.class,
                new Intent().putExtra(TaskUploadListActivity.APP_ID, "repair")).setup().get();
    }

    @Test
    public void uploadListsHaveTwoPagesWithTheirOwnRightIcon() {
        addDone("repair", "报修单", "1", "");
        addDone("home", "首页单", "1", "");
        TaskUploadListActivity lists = openLists();
        ViewPager pager = lists.findViewById(R.id.viewpager_task_upload);
        View icon = lists.findViewById(R.id.iv_task_upload_set);
        // On the first page the shared icon opens upload network settings.
        icon.performClick();
        assertFalse(shadowOf(lists).getNextStartedActivity().getBooleanExtra(NetworkSetActivity.IS_DOWNLOAD_TYPE, true));

        lists.findViewById(R.id.rbtn_task_list_uploaded).performClick();
        assertEquals(1, pager.getCurrentItem());
        RecyclerView uploaded = lists.findViewById(R.id.rv_refresh_commond);
        assertTrue(texts(uploaded).startsWith("报修单|"));
        // On the uploaded page the same icon instead clears that page and starts no activity.
        icon.performClick();
        // The clearing is only visible after the posted main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(lists).getNextStartedActivity());
        assertEquals("", texts(uploaded));
        // the records of other apps stay
        assertEquals(1, UploadCompleteTableOperation.queryAllTaskInfo().size());
        assertEquals("首页单", UploadCompleteTableOperation.queryAllTaskInfo().get(0).title);

        // Turning the pager back must also check the matching radio button.
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) lists.findViewById(R.id.rbtn_task_list_uploading)).isChecked());
    }

    @Test
    public void uploadingListStartsPausesResumesAndDeletes() throws Exception {
        login("zhangwei", "Passw0rd!");
        // The size is 20 full 307200-byte chunks plus 5000 bytes, 6,149,000 in all, so the upload
        // stays in progress long enough to pause it.
        UploadTaskInfo big = addTask("repair", "大文件", 20 * 307200 + 5000);
        addTask("repair", "小文件", 200000);
        UploadTaskInfo gone = addTask("repair", "待删除", 1000);
        TaskUploadListActivity lists = openLists();
        RecyclerView list = lists.findViewById(R.id.rv_uploading_list);
        // 200000 bytes divided by 1024 is 195.3125, shown as 195.3KB. The list text is the failure
        // message so a mismatch shows every row.
        assertTrue(texts(list), texts(row(list, "小文件")).startsWith("小文件|已暂停|195.3KB|0.0%|"));

        // Deleting must remove the row, the table entry and the zip on disk.
        row(list, "待删除").findViewById(R.id.btn_uploading_task_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row(list, "待删除"));
        assertNull(stored(gone));
        assertFalse(new File(gone.filePath).exists());

        row(list, "大文件").findViewById(R.id.btn_uploading_task_start).performClick();
        waitFor("progress", () -> !texts(row(list, "大文件")).contains("|0.0%|"));
        lists.findViewById(R.id.btn_upload_all_pause).performClick();
        waitFor("paused", () -> texts(row(list, "大文件")).contains("已暂停"));
        // The first second lets any chunk already in flight land. The next 500 ms then prove that
        // nothing advances while paused.
        pass(1000);
        long finished = stored(big).finished;
        pass(500);
        assertEquals(finished, stored(big).finished);
        // The stored progress moves only in whole chunks, so it is a multiple of 307200 below
        // 6,149,000.
        assertTrue(finished > 0 && finished < big.fileSize && finished % 307200 == 0);
        assertEquals("Pause", stored(big).status);

        // Continue-all resumes the big file and starts the small one. Both leave the pending
        // table, and their zips are deleted.
        lists.findViewById(R.id.btn_upload_all_continue).performClick();
        waitFor("both uploaded", () -> list.getChildCount() == 0);
        assertTrue(UploadTaskTableOperation.queryAllTaskInfo().isEmpty());
        assertFalse(new File(big.filePath).exists());
        RecyclerView uploaded = lists.findViewById(R.id.rv_refresh_commond);
        waitFor("uploaded list", () -> texts(uploaded).contains("大文件|处理中|")
                && texts(uploaded).contains("小文件|处理中|"));
    }

    @Test
    public void uploadedListShowsRecordsErrorTipAndDeletes() {
        addDone("repair", "完成单", "1", "");
        addDone("repair", "失败单", "-2", "文件损坏");
        TaskUploadListActivity lists = openLists();
        RecyclerView uploaded = lists.findViewById(R.id.rv_refresh_commond);
        // Status "1" renders as the completed label. 2048 bytes render as 2.0KB.
        assertEquals("完成单|已完成|2.0KB|2024-05-06 07:08:09|查看原因|删除||", texts(row(uploaded, "完成单")));
        View failed = row(uploaded, "失败单");
        // The error toggle is hidden on a row without a failure. On the "-2" row, clicking it
        // reveals the stored tip.
        assertEquals(View.GONE, row(uploaded, "完成单").findViewById(R.id.cb_uploaded_info_show).getVisibility());
        failed.findViewById(R.id.cb_uploaded_info_show).performClick();
        TextView tip = failed.findViewById(R.id.tv_uploaded_error_info);
        assertEquals("文件损坏", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());

        row(uploaded, "完成单").findViewById(R.id.btn_uploaded_task_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row(uploaded, "完成单"));
        assertEquals(1, UploadCompleteTableOperation.queryAllTaskInfo().size());
    }

    /** The active network set to the type (-1: none) and announced as the system does. */
    private static void network(int type) {
        // -1 clears the active network. Any other type becomes a connected network of that type.
        // The broadcast imitates the system, and idling the looper lets the receivers run before
        // returning.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkLossPausesUploadsAndWifiOrAllowedMobileStartsThem() throws Exception {
        // with consent given the application registers its network receiver
        UserBaseInfo.getInstance().setIsAgessPrivacy(true);
        // The receiver is registered asynchronously after consent, so the test polls for it before
        // changing the network.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        waitFor("network receiver", () -> !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).isEmpty());
        login("zhangwei", "Passw0rd!");
        UploadTaskInfo task = addTask("repair", "大文件", 20 * 307200 + 5000);
        UploadManager2 uploads = UploadManager2.getInstance(RuntimeEnvironment.getApplication());
        // With uploads on mobile data disallowed, a mobile connection must not start the task.
        UserBaseInfo.getInstance().putUploadNetworkForMobile(false);
        network(ConnectivityManager.TYPE_MOBILE);
        assertNull(uploads.getTask(task.taskId));

        UserBaseInfo.getInstance().putUploadNetworkForMobile(true);
        network(ConnectivityManager.TYPE_MOBILE);
        assertNotNull(uploads.getTask(task.taskId));
        // Losing the network pauses the task at once, and the following second shows it never
        // completes.
        network(-1);
        assertEquals("Pause", stored(task).status);
        pass(1000);
        assertTrue(stored(task).finished < task.fileSize);

        UserBaseInfo.getInstance().putUploadNetworkForMobile(false);
        // Wifi starts the upload even though mobile use is still disallowed.
        network(ConnectivityManager.TYPE_WIFI);
        waitFor("uploading", () -> "Uploading".equals(stored(task).status));
        // from wifi to mobile data that uploads may not use
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("Pause", stored(task).status);
        // As at pause, one second for a chunk in flight, then 500 ms with no change.
        pass(1000);
        long finished = stored(task).finished;
        pass(500);
        assertEquals(finished, stored(task).finished);
        network(ConnectivityManager.TYPE_WIFI);
        // Back on wifi the upload finishes, and the task moves to the completed table.
        waitFor("upload done", () -> UploadCompleteTableOperation.queryAllTaskInfo().size() == 1);
        assertNull(stored(task));
    }

    @Test
    public void uploadingRowsFollowTheirOwnTasks() throws Exception {
        addTask("repair", "甲", 1000);
        addTask("repair", "乙", 1000);
        addTask("repair", "丙", 1000);
        TaskUploadListActivity lists = openLists();
        RecyclerView list = lists.findViewById(R.id.rv_uploading_list);
        // The copy is taken before the delete, so the test can still hand the deleted task's
        // holder to the handler. It assumes the first row is 甲.
        List<UploadTaskHolder> rows = new ArrayList<>(((UploadingListAdapter2) list.getAdapter()).getDataList());
        UploadHandler handler = new UploadHandler(RuntimeEnvironment.getApplication());
        // a task deleted while its chunk was in flight reports it afterwards
        row(list, "甲").findViewById(R.id.btn_uploading_task_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A late message for the deleted task must not change another row. 乙 keeps 0.0%.
        rows.get(0).taskInfo.finished = 500;
        handler.obtainMessage(7, rows.get(0)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list), texts(row(list, "乙")).contains("|0.0%|"));
        // two tasks finish before the list is laid out again
        handler.obtainMessage(3, rows.get(1)).sendToTarget();
        handler.obtainMessage(3, rows.get(2)).sendToTarget();
        // Both messages are queued before the looper runs, so they are handled back to back with
        // no relayout between them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((UploadingListAdapter2) list.getAdapter()).getDataList().isEmpty());
    }

    @Test
    public void uploadsLeaveAnEditedFileAsItIs() throws Exception {
        login("zhangwei", "Passw0rd!");
        // Each file is overwritten with 5000 zero bytes while the stored fileSize stays 3000.
        UploadTaskInfo task = addTask("repair", "改过的", 3000);
        UploadTaskInfo other = addTask("repair", "也改过", 3000);
        Files.write(new File(task.filePath).toPath(), new byte[5000]);
        Files.write(new File(other.filePath).toPath(), new byte[5000]);
        List<String> seen = localBroadcasts("refresh_uploading_list");
        // One upload starts through the manager and the other through the service, so both paths
        // are checked.
        UploadManager2.getInstance(RuntimeEnvironment.getApplication()).startTask(holder(task));
        command(Robolectric.buildService(UploadService.class).create().get(), UploadService.ACTION_START, other);
        // The test waits for a list refresh and for the first task to be gone or in Error.
        waitFor("uploads end", () -> !seen.isEmpty() && UploadTaskTableOperation.queryAllTaskInfo().stream()
                .noneMatch(t -> t.taskId.equals(task.taskId) && !t.status.equals("Error")));
        // Whatever the outcome, neither upload may rewrite or truncate the edited files.
        assertEquals(5000, new File(task.filePath).length());
        assertEquals(5000, new File(other.filePath).length());
    }

    @Test
    public void failureAfterAcceptedChunksIsReportedAsError() throws Exception {
        login("zhangwei", "Passw0rd!");
        UploadTaskInfo task = addTask("repair", "大文件", 20 * 307200 + 5000);
        List<String> seen = localBroadcasts("uploading_complete");
        UploadManager2.getInstance(RuntimeEnvironment.getApplication()).startTask(holder(task));
        // serve runs only after some progress is stored, so the failure that follows comes after
        // accepted chunks.
        waitFor("progress", () -> stored(task).finished > 0);
        serve(new File("stubs/server/data"));
        waitFor("failure reported", () -> seen.contains("uploading_complete:failed"));
        waitFor("error stored", () -> "Error".equals(stored(task).status));
    }

    @Test
    public void cancelledOrRemovedUploadsStop() throws Exception {
        login("zhangwei", "Passw0rd!");
        UploadTaskInfo task = addTask("repair", "大文件", 20 * 307200 + 5000);
        // 30 chunks of 102400 plus 5000 bytes, 3,077,000 in all.
        UploadTaskInfo other = addTask("repair", "另一个", 30 * 102400 + 5000);
        UploadTaskHolder holder = holder(task);
        UploadManager2.getInstance(RuntimeEnvironment.getApplication()).startTask(holder);
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        command(service, UploadService.ACTION_START, other);
        // Both uploads must be in progress before one is cancelled and the other removed.
        waitFor("progress", () -> stored(task).finished > 0 && stored(other).finished > 0);
        UploadManager2.getInstance(RuntimeEnvironment.getApplication()).cancelTask(holder);
        command(service, UploadService.ACTION_REMOVE, other);
        // Eight seconds is enough time for either upload to have finished had it continued. None
        // may reach the completed table.
        pass(8000);
        assertTrue(UploadCompleteTableOperation.queryAllTaskInfo().isEmpty());
    }

    @Test
    public void closedUploadListLeavesNoButtonThreads() throws Exception {
        addTask("repair", "报修单", 100);
        ActivityController<TaskUploadListActivity> lists = Robolectric.buildActivity(TaskUploadListActivity.class,
                new Intent().putExtra(TaskUploadListActivity.APP_ID, "repair")).setup();
        // The threads alive before the click are recorded, so the set below holds only threads
        // started by the pause-all click.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        lists.get().findViewById(R.id.btn_upload_all_pause).performClick();
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        // The click must start at least one thread, otherwise the final wait would pass trivially.
        assertFalse(started.isEmpty());
        lists.pause().stop().destroy();
        // After the activity is destroyed, each of those threads must end.
        waitFor("button threads to end", () -> started.stream().noneMatch(Thread::isAlive));
    }
}

