/*
 * Downloads zip archives for menu entries through OkDownload and unpacks each one into the folder
 * it was saved in. downloadMenuIcons fetches one combined icon archive for all the given menus.
 * When it finishes, it clears the menus' icon update flags and posts true to loadingState.
 * downloadPackages starts a separate download for each menu and records that menu's package
 * version after unzipping. On both paths a successful unzip deletes the zip, and the OkDownload
 * task and its saved record are dropped on finish and on error alike.
 */
package com.dalteto.zhdc_mobile.repository;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.BaseRespository;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;
import com.dalteto.zhdc_mobile.utils.ZipUtils;
import com.dalteto.zhdc_mobile.viewmodel.HomeViewModel;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class HomeRepository extends BaseRespository<HomeViewModel> {

    public HomeRepository(HomeViewModel viewModel) {
        super(viewModel);
    }

    public void downloadMenuIcons(List<AppMenuInfo> menuInfos) {
        // Joins the app ids with commas and no trailing comma: ids 3, 7 and 9 give AppId=3,7,9,
        // while an empty list gives an empty AppId value.
        StringBuilder infoIDsBuilder = new StringBuilder();
        int size = menuInfos.size();
        for (int i = 0; i < size; i++) {
            infoIDsBuilder.append(menuInfos.get(i).appId);
            if (i != size - 1) {
                infoIDsBuilder.append(",");
            }
        }
        String url = new StringBuilder().append(BaseApplication.getInstance().getAddress()).append("downloadImage").append("?AppId=").append(infoIDsBuilder).toString();
        // The archive always lands at MenuIcon/icon.zip under the app dir, and its entries are
        // extracted into that same MenuIcon folder.
        File file = new File(FileUtils.getAppDir() + "/MenuIcon/icon.zip");
        String authorization = "Bearer " + UserBaseInfo.getInstance().getToken();
        DownloadListener listener = new DownloadListener(url) {
            @Override
            public void onStart(Progress progress) {
            }

            @Override
            public void onProgress(Progress progress) {
            }

            @Override
            public void onRemove(Progress progress) {
            }

            @Override
            public void onFinish(File downloadedFile, Progress progress) {
                handleFinished(downloadedFile, progress);
            }

            // Runs after every finished download. A skipped or failed unzip keeps the zip and the
            // icon flags, but the task is still removed and loadingState is still set to true.
            public void handleFinished(File downloadedFile, Progress progress) {
                LogUtils.log(downloadedFile.getName());
                // Only a file whose name contains .zip is unpacked, and it is extracted next to
                // itself.
                if (downloadedFile.getName().contains(".zip")) {
                    boolean unzipResult = false;
                    try {
                        unzipResult = ZipUtils.unzipFile(downloadedFile.getPath(), downloadedFile.getParent());
                    } catch (IOException e) {
                        LogUtils.log(e.toString());
                        e.printStackTrace();
                    }
                    if (unzipResult) {
                        AppMenuInfoTableOperation.resetIconUpdateFlags();
                        file.delete();
                    }
                }
                // Removes the task kept under the url tag and its saved download record, so
                // neither outlives this download.
                OkDownload.getInstance().removeTask(url);
                DownloadManager.getInstance().delete(url);
                mViewModel.loadingState.postValue(true);
            }

            // The error path deletes any partial file and clears the task, but it does not post
            // loadingState.
            @Override
            public void onError(Progress progress) {
                LogUtils.log("file Faile", progress.fileName);
                Throwable throwable = progress.exception;
                if (throwable != null) {
                    BaseRequestDataThreadPool.getInstance().writeLog("DownloadFiles file 失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                }
                file.delete();
                OkDownload.getInstance().removeTask(url);
                DownloadManager.getInstance().delete(url);
            }
        };
        // save() stores the task in OkGo's download database and start() begins it. The url also
        // serves as the task tag that the cleanup calls use.
        OkDownload.request(url, OkGo.get(url)).fileName(file.getName()).folder(file.getParent()).save().register(listener).start();
    }

    public void downloadPackages(List<AppMenuInfo> menuInfos){
        // Each menu gets its own url, target file, listener and task. The request asks for
        // PackageOldVersion, while a successful unzip records PackageVersion.
        for (AppMenuInfo item:menuInfos){
            String url = BaseApplication.getInstance().getAddress() + "downloadPackage" + "?AppId=" + item.appId + "&PackageVersion=" + item.PackageOldVersion;

            // The zip is named after the appId, so two entries with the same appId share both the
            // file and the url tag.
            File file = new File(FileUtils.getPackageDir() + item.appId + ".zip");
            String authorization = "Bearer " + UserBaseInfo.getInstance().getToken();
            DownloadListener listener = new DownloadListener(url) {
                @Override
                public void onStart(Progress progress) {

                }

                @Override
                public void onProgress(Progress progress) {

                }

                @Override
                public void onRemove(Progress progress) {
                }

                @Override
                public void onFinish(File downloadedFile, Progress progress) {
                    handleFinished(downloadedFile, progress);
                }

                public void handleFinished(File downloadedFile, Progress progress) {
                    LogUtils.log("file Success", progress.fileName);
                    if (downloadedFile.getName().contains(".zip")) {
                        boolean unzipResult = false;
                        try {
                            unzipResult = ZipUtils.unzipFile(downloadedFile.getPath(), downloadedFile.getParent());
                        } catch (Exception e) {
                            LogUtils.log(e.toString());
                            e.printStackTrace();
                        }
                        if (unzipResult) {
                            // Only a successful unzip updates the stored status and version for
                            // this appId and deletes the zip. On failure the row stays as it was
                            // and the zip remains.
                            AppMenuInfoTableOperation.updateMenuStatus(item.appId, false, 1, item.PackageVersion);
                            file.delete();
                        }
                    }
                    OkDownload.getInstance().removeTask(url);
                    DownloadManager.getInstance().delete(url);
                }

                @Override
                public void onError(Progress progress) {
                    LogUtils.log("file Faile", progress.fileName);
                    Throwable throwable = progress.exception;
                    if (throwable != null) {
                        BaseRequestDataThreadPool.getInstance().writeLog("DownloadFiles file 失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                    }
                    file.delete();
                    OkDownload.getInstance().removeTask(url);
                    DownloadManager.getInstance().delete(url);
            }
            };
            // The bearer token is sent in the Authorization header. The url is the task tag that
            // the cleanup calls above rely on.
            OkDownload.request(url, OkGo.<File>get(url).headers("Authorization", authorization)).fileName(file.getName()).folder(file.getParent()).save().register(listener).start();
        }
    }
}
