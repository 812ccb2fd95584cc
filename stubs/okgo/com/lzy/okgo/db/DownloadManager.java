// Stand-in for OkGo's download table (com.lzy.okgo.db.DownloadManager): the saved Progress
// records, kept in memory for the life of the process.
package com.lzy.okgo.db;

import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    private final List<Progress> mList = new ArrayList<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized List<Progress> getAll() {
        return new ArrayList<>(mList);
    }

    /** Puts the record in place of the one with the same tag, or adds it. */
    public synchronized void replace(Progress progress) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).tag.equals(progress.tag)) {
                mList.set(i, progress);
                return;
            }
        }
        mList.add(progress);
    }

    public synchronized void delete(String tag) {
        for (int i = mList.size() - 1; i >= 0; i--) {
            if (mList.get(i).tag.equals(tag)) {
                mList.remove(i);
            }
        }
    }

    public synchronized void clear() {
        mList.clear();
    }
}
