/*
 * Paired callbacks for selecting and unselecting a project, each given its index and data.
 */
package com.dalteto.zhdc_mobile.callback;

import com.dalteto.zhdc_mobile.entity.ProjectDataInfo;

public interface ProjectDataListener {
    void onProjectSelected(int index, ProjectDataInfo data);

    void onProjectUnselected(int index, ProjectDataInfo data);
}
