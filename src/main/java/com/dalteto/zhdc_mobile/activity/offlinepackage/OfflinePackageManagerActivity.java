/*
 * Lists offline packages by app group and downloads them. On start it sets OkDownload's pool size
 * and folder and clears the offline-package tip flag. It then fetches the package list from the
 * server; on success it reads the saved package rows through BaseRequestDataThreadPool and shows
 * them with OfflinePackageGroupAdapter. The two buttons collect rows by download status and pass
 * them to downloadPackages, which restarts a saved OkDownload task for each app or creates a new
 * one, each with a freshly signed GET. When a download finishes, its task and record are dropped,
 * the zip is unpacked and that app's group in the list is reloaded.
 */
package com.dalteto.zhdc_mobile.activity.offlinepackage;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.adapter.OfflinePackageGroupAdapter;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.callback.JsonResultListener;
import com.dalteto.zhdc_mobile.database.OfflinePackageInfoTableOperation;
import com.dalteto.zhdc_mobile.entity.DownloadPackageInfo;
import com.dalteto.zhdc_mobile.entity.OfflinePackageInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.CryptoUtils;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class OfflinePackageManagerActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.btn_all_update)
    Button btnAllUpdate;
    @BindView(R.id.btn_all_start)
    Button btnAllStart;
    @BindView(R.id.rv_commond)
    RecyclerView rvDownload;

    private OfflinePackageGroupAdapter groupAdapter;

    @Override
    protected int setLayout() {
        return R.layout.ac_offline_package_manager;
    }

    @Override
    protected void init() {
        initToolbar();
        initView();
        OkDownload downloadInstance = OkDownload.getInstance();
        // These settings go on the OkDownload singleton before any task is started by this screen.
        downloadInstance.getThreadPool().setCorePoolSize(1);
        downloadInstance.setFolder(FileUtils.getDownloadDir());
        UserBaseInfo.getInstance().setIsTipOfflinePackage(false);
        // The list is loaded only after the toolbar and RecyclerView are set up, because initList
        // puts the adapter on rvDownload.
        requestPackageList();
    }

    public static void launch(Activity cxt){
        cxt.startActivity(new Intent(cxt, OfflinePackageManagerActivity.class));
    }

    // initialize Toolbar
    private void initToolbar() {
        TextView showTitle = findViewById(R.id.tv_toolbar_titile);
        showTitle.setText(getString(R.string.download_manager));
        ImageView img = findViewById(R.id.iv_toolbar_right);
        img.setVisibility(View.VISIBLE);
        img.setImageResource(R.mipmap.icon_set);
        img.setOnClickListener(this);
        findViewById(R.id.iv_toolbar_back).setOnClickListener(this);

    }

    // initialize View
    private void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvDownload.setLayoutManager(manager);
        btnAllUpdate.setOnClickListener(this);
        btnAllStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_all_start:
                startAllPackage();
                break;
            case R.id.btn_all_update:
                updateAllPackage();
                break;
            case R.id.iv_toolbar_right:
                // true opens the settings page in download mode.
                NetworkSetActivity.launch(this,true);
                break;
            case R.id.iv_toolbar_back:
                // Uses ActivityStack.removeActivity with this instance, unlike NetworkSetActivity,
                // which finishes by class.
                ActivityStack.getInstance().removeActivity(this);
                break;
        }
    }

    // request package list
    private void requestPackageList(){
        // The loading dialog stays up across both requests. It is closed here only on failure;
        // otherwise initList closes it once the rows are shown or its read fails.
        showLoading(getString(R.string.tip_loading_more), false);
        BaseRequestDataThreadPool.getInstance().getAllOfflinePackageInfoFunc(new JsonResultListener() {
            @Override
            public void onResult(boolean success, final JSONObject object) {
                runOnUiThread(() -> {
                    // The callback arrives after a network round trip, so a screen that is already
                    // finishing is left alone.
                    if (isFinishing()) {
                        return;
                    }
                    if (success) {
                        initList();
                    } else {
                        closeDialog();
                    }
                });

            }
        });
    }

    // initialize download list
    private void initList(){
        // The callback supplies the package rows and the group ids the adapter groups them by; the
        // adapter and RecyclerView are touched only on the UI thread.
        BaseRequestDataThreadPool.getInstance().getOfflinePackageInfoSQLFunc((success,objectList,groupIdArray)->{
            if (success) {
                runOnUiThread(() -> {
                    groupAdapter = new OfflinePackageGroupAdapter(mContext, objectList, groupIdArray);
                    rvDownload.setAdapter(groupAdapter);
                    closeDialog();
                });
            } else {
                runOnUiThread(() -> closeDialog());
            }
        });
    }

    // update all package
    private void updateAllPackage(){
        List<OfflinePackageInfo> packageInfoList = new ArrayList<>();
        // Collects every row with download status 2; startAllPackage also adds the status 0 rows,
        // placed before these.
        packageInfoList.addAll(OfflinePackageInfoTableOperation.queryPackageInfoListByDownloadStatus(2));
        downloadPackages(packageInfoList);
    }

    // start all package
    private void startAllPackage(){
        List<OfflinePackageInfo> packageInfoList = new ArrayList<>();
        packageInfoList.addAll(OfflinePackageInfoTableOperation.queryPackageInfoListByDownloadStatus(0));
        packageInfoList.addAll(OfflinePackageInfoTableOperation.queryPackageInfoListByDownloadStatus(2));
        downloadPackages(packageInfoList);
    }

    /** Downloads the given packages, for updateAllPackage and startAllPackage. */
    private void downloadPackages(List<OfflinePackageInfo> packageInfoList){
        // Saved tasks are rebuilt from every DownloadManager record so that existing downloads can
        // be restarted instead of created anew.
        List<DownloadTask> downloadTaskList = OkDownload.restore(DownloadManager.getInstance().getAll());
        if (packageInfoList == null || packageInfoList.size() == 0) {
            return;
        }
        for (int i = 0, packageLength = packageInfoList.size(); i < packageLength; i++) {
            OfflinePackageInfo packageInfo = packageInfoList.get(i);
            // Tasks are matched to packages by appID. A match restarts that task, and a new task
            // is created once every saved task has been checked without a match.
            boolean isRestored = false;
            for (int j = 0, downloadLength = downloadTaskList.size(); j < downloadLength; j++) {
                DownloadTask task = downloadTaskList.get(j);
                Progress progress = task.progress;
                DownloadPackageInfo downloadPackageInfo = (DownloadPackageInfo) progress.extra1;
                // Records without a DownloadPackageInfo in extra1 cannot be matched to an app and
                // are passed over.
                if (downloadPackageInfo == null) {
                    continue;
                }
                if (downloadPackageInfo.appID.equals(packageInfo.AppID)) {
                    // A restored task gets a newly signed request instead of its stored one.
                    GetRequest request = signedGetRequest(downloadPackageInfo.url);
                    // The new request is stored back into the record with replace, so the saved
                    // record carries the new signed header too.
                    if (progress != null) {
                        progress.request = request;
                        DownloadManager.getInstance().replace(progress);
                    }
                    // The listener tag is the download url, the same value that serves as the task
                    // tag.
                    task.register(new ListDownloadListener(downloadPackageInfo.url));
                    task.start();
                    isRestored = true;
                    // Only the first saved task with a matching appID is restarted.
                    break;
                }
            }
            // 没有已保存的任务时新建任务
            if (!isRestored) {
                DownloadPackageInfo newDownloadPackageInfo = new DownloadPackageInfo();
                newDownloadPackageInfo.fileName = packageInfo.AppID + ".zip";
                newDownloadPackageInfo.appID = packageInfo.AppID;
                newDownloadPackageInfo.packageId = packageInfo.PackageId;
                newDownloadPackageInfo.packageETag = packageInfo.PackageETag;
                newDownloadPackageInfo.packageSize = packageInfo.PackageSize;
                newDownloadPackageInfo.appName = packageInfo.AppName;
                // Example: AppID abc gives getAddress() + "api/Package/DownloadPackage?appid=abc",
                // saved as abc.zip in a folder abc under the download directory. This url is also
                // the task tag, so getTask below finds the task by it.
                newDownloadPackageInfo.url = BaseApplication.getAddress() + "api/Package/DownloadPackage?appid=" + packageInfo.AppID;
                newDownloadPackageInfo.filepath = FileUtils.getDownloadDir() + packageInfo.AppID + "/" + packageInfo.AppID + ".zip";
                newDownloadPackageInfo.isDownloadStatus = packageInfo.IsDownloaded;
                newDownloadPackageInfo.groupId = packageInfo.AppGroupId;
                GetRequest request = signedGetRequest(newDownloadPackageInfo.url);
                OkDownload.request(newDownloadPackageInfo.url, request)
                        .extra1(newDownloadPackageInfo)
                        .fileName(newDownloadPackageInfo.fileName)
                        .folder(FileUtils.getDownloadDir() + newDownloadPackageInfo.appID + "/")
                        .save();
                OkDownload.getInstance().getTask(newDownloadPackageInfo.url).register(new ListDownloadListener(newDownloadPackageInfo.url));
                OkDownload.getInstance().getTask(newDownloadPackageInfo.url).start();
            }
        }
    }

    /** A GET request for url whose Authorization header is signed now. */
    private GetRequest signedGetRequest(String url) {
        // Seconds since the epoch as a decimal string; for example 1234567 ms gives "1234".
        String ts = System.currentTimeMillis() / 1000 + "";
        // A random UUID without its dashes, so 32 lowercase hex characters.
        String nonce = UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.ENGLISH);
        String signature = CryptoUtils.generateSignature("GET", url, ts, nonce);
        // The header has the form "IFCA <appID>:<signature>:<ts>:<nonce>". The timestamp and
        // nonce are new on every call.
        String authorization = "IFCA " + UserBaseInfo.getInstance().getAppID() + ":" + signature + ":" + ts + ":" + nonce;
        return OkGo.<File>get(url).headers("Authorization", authorization);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tagged with the download url; only errors and finished downloads do any work here.
     */
    private class ListDownloadListener extends DownloadListener{

        ListDownloadListener(Object tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {

        }

        @Override
        public void onError(Progress progress) {
            // The error is printed and sent to writeLog; the task and its record stay saved, so a
            // later start can restore them.
            Throwable throwable = progress.exception;
            if (throwable != null) {
                throwable.printStackTrace();
                BaseRequestDataThreadPool.getInstance().writeLog(throwable.toString());
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {
            DownloadPackageInfo downloadPackageInfo = (DownloadPackageInfo) progress.extra1;
            // 下载完成的任务及记录不再保留，之后的更新重新下载
            OkDownload.getInstance().removeTask(progress.tag);
            DownloadManager.getInstance().delete(progress.tag);
            // unZipNewPackage receives the file and the progress; the callback below runs whatever
            // success value it reports.
            BaseRequestDataThreadPool.getInstance().unZipNewPackage(file, progress, new JsonResultListener() {
                @Override
                public void onResult(boolean success, JSONObject object) {
                    // groupAdapter is null until initList has shown the list; in that case no
                    // refresh happens.
                    if (groupAdapter != null) {
                        // update adapter
                        DownloadPackageInfo downloadPackageInfo = (DownloadPackageInfo) progress.extra1;
                        int groupId = downloadPackageInfo.groupId;
                        // The rows for the finished package's group are read again from the
                        // database, so the refresh shows the state after unpacking.
                        List<OfflinePackageInfo> data = OfflinePackageInfoTableOperation.queryPackageInfoListByGroupId(groupId);
                        // 解压在线程池中回调，列表在主线程刷新
                        runOnUiThread(() -> groupAdapter.refreshGroup(data, groupId));
                        LogUtils.debug("updateAdapter", "--------------");
                    }
                }
            });
        }

        @Override
        public void onRemove(Progress progress) {

        }
    }
}
