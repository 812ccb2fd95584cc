/*
 * Collects free-text feedback and submits it as a log entry. launch starts the screen from any
 * activity, and init wires the toolbar back arrow and the commit button. On commit, the typed text
 * is joined with the account name, device model, system version, push id, notification state and
 * app version into one multi-line message. That message goes to
 * BaseRequestDataThreadPool.writeLog, then uploadLogFile is called. A one-button dialog then
 * closes the screen through ActivityStack.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.StatusBarUtils;

/**
 * Function:反馈界面
 */
public class FeelBackActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "FeedBackFragment";

    @BindView(R.id.edt_feedback)
    EditText edtFeedback;
    @BindView(R.id.btnw_feedback_commit)
    Button btnCommit;


    public static void launch(Activity from) {
        Intent intent = new Intent(from, FeelBackActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_feedback;
    }

    @Override
    protected void init() {
        initToolabr();
        edtFeedback = findViewById(R.id.edt_feedback);
        btnCommit = findViewById(R.id.btnw_feedback_commit);
        btnCommit.setOnClickListener(this);
    }

    private void initToolabr() {
        ((TextView) findViewById(R.id.tv_toolbar_titile)).setText(getString(R.string.setting_feed_back));
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through ActivityStack by class, the same call the confirmation
                // dialog uses after a submit.
                ActivityStack.getInstance().finishActivity(FeelBackActivity.class);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Empty input is not rejected: an empty string still yields a full message carrying all
        // the device and account lines.
        String content = edtFeedback.getText().toString();
        // Each field is a labelled line ending in a newline. For example, content "app crashes"
        // from account "u1" gives a first line of the content label plus "app crashes" and a
        // second line of the account label plus "u1".
        StringBuffer strFeedback = new StringBuffer("反馈内容 ：");
        strFeedback.append(content+"\n");
        strFeedback.append("账号："+ UserBaseInfo.getInstance().getUserName()+"\n");
        strFeedback.append("设备："+ Build.MODEL+"\n");
        strFeedback.append("系统版本："+ StatusBarUtils.getSystemVersion()+"\n");
        strFeedback.append("推送Id:"+ UserBaseInfo.getInstance().getJPushId()+"\n");
        strFeedback.append("是否接受通知："+ StatusBarUtils.isNotificationEnabled(mContext)+"\n");
        strFeedback.append("应用版本号："+ StatusBarUtils.getAppVersion(BaseApplication.getInstance().getContext())+"\n");

        //写入log，上传服务器
        BaseRequestDataThreadPool.getInstance().writeLog(strFeedback.toString());
        // The write is issued before the upload request, within the same click. Neither result is
        // checked before the dialog is shown.
        BaseRequestDataThreadPool.getInstance().uploadLogFile();

        // The dialog's single button closes this activity; the typed text is not kept.
        showOneChooseDialog(getString(R.string.tip_feel_back), (dialog, which) -> {
            ActivityStack.getInstance().finishActivity(FeelBackActivity.class);
        });
    }
}
