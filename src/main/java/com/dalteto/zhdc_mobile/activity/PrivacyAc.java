/*
 * Gate shown before the start screen. If the stored flag says the privacy terms were not yet
 * accepted, it shows a permission dialog whose confirm action records acceptance, grants
 * collection authorization, initializes JPushInterface and then moves on; otherwise it goes
 * straight to StartActivity.
 */
package com.dalteto.zhdc_mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.main.StartActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.widget.TipDialog;

/**
 * 隐私协议跳转页
 */
public class PrivacyAc extends Activity {
    /**
     * Kept as a field so the confirm callback can dismiss the dialog it belongs to.
     */
    private TipDialog privacyDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_privacy_init);
        if (!UserBaseInfo.getInstance().getIsAgessPrivacy()){
            privacyDialog = new TipDialog.TipDialogBuilder(this).buildPermissionDialog(v->{
                privacyDialog.dismiss();
                // Acceptance is saved before the push setup, so the next launch skips the dialog.
                UserBaseInfo.getInstance().setIsAgessPrivacy(true);
                //在用户同意隐私协议后，请立即开启极光权限
                JCollectionAuth.setAuth(BaseApplication.getInstance(), true);
                JPushInterface.setDebugMode(true);
                JPushInterface.init(this);
                /**获取注册id，极光*/
                JPushInterface.getRegistrationID(getApplicationContext());
                goToStartActivity();
            });
            privacyDialog.show();
        }else {
            goToStartActivity();
        }
    }

    /**
     * 跳转启动页
     */
    private void goToStartActivity() {
        Intent intent = new Intent(this,StartActivity.class);
        startActivity(intent);
        // Passing 0 for both animations switches screens without a transition, and finish removes
        // this gate from the back stack.
        overridePendingTransition(0,0);
        finish();
    }
}
