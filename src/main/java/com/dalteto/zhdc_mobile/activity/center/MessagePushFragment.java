/*
 * Shows whether notifications are enabled for the app, as a status label on the settings screen.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.utils.StatusBarUtils;

public class MessagePushFragment extends BaseFragment {

    @BindView(R.id.tv_push_status)
    TextView textView;

    public static MessagePushFragment getInstance() {
        return new MessagePushFragment();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        // Checked only when the view is created, so a change made later in system settings is not
        // shown until the view is rebuilt.
        if (StatusBarUtils.isNotificationEnabled(mContext)) {
            textView.setText("已开启");
        } else {
            textView.setText("已关闭");
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_message_push;
    }
}
