/*
 * Delivers one result: a success flag, a list of group infos, and lists of package infos keyed by
 * int in a SparseArray.
 */
package com.dalteto.zhdc_mobile.callback;

import android.util.SparseArray;

import com.dalteto.zhdc_mobile.entity.OfflinePackageGroupInfo;
import com.dalteto.zhdc_mobile.entity.OfflinePackageInfo;

import java.util.List;

public interface OfflinePackageListener {
    void onResult(boolean success, List<OfflinePackageGroupInfo> groupList, SparseArray<List<OfflinePackageInfo>> packageInfoSparseArray);
}
