// Stand-in for OkServer's download callbacks (com.lzy.okserver.download.DownloadListener). All
// callbacks run on the main thread. A task keeps one listener per tag (tag.toString()).
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

public abstract class DownloadListener {

    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    /** Also called on each change of status, and before onError and onFinish. */
    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    public abstract void onRemove(Progress progress);
}
