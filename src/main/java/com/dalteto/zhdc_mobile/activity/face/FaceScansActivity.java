/*
 * Shows the face-scan screen from its layout resource and does no further setup when it is
 * initialised.
 */
package com.dalteto.zhdc_mobile.activity.face;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;

public class FaceScansActivity extends BaseActivity {
    @Override
    protected int setLayout() {
        return R.layout.ac_face_scans;
    }

    @Override
    protected void init() {
    }
}
