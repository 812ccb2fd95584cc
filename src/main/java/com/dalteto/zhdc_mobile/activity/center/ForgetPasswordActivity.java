/*
 * Hosts the forgotten-password flow as a series of fragments in one container. init shows a
 * ResetPasswordFragment. nextStepFunc replaces it with a SetNewPasswordFragment that takes the
 * caller's Bundle as its arguments. setResultFunc replaces that with a
 * ForgetPasswordResultFragment carrying a success flag, and hides the toolbar back arrow. Each
 * step is put on the back stack, yet both the back key and the toolbar arrow close the whole
 * activity through ActivityStack instead of stepping back one fragment.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.utils.ActivityStack;

/**
 * Function:输入账号信息界面
 */

public class ForgetPasswordActivity extends BaseActivity {

    @BindView(R.id.iv_toolbar_back)
    ImageView ivToolbarBack;

    @Override
    protected int setLayout() {
        return R.layout.ac_fragments;
    }

    @Override
    protected void init() {
        initToolabr();
        ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fg_layout_content, resetPasswordFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void initToolabr() {
        ((TextView) findViewById(R.id.tv_toolbar_titile)).setText(getString(R.string.reset_password));
        ivToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityStack.getInstance().finishActivity(ForgetPasswordActivity.class);
            }
        });
    }

    //输入完成，跳转到设置新密码界面
    public void nextStepFunc(Bundle extra) {
        // replace removes the fragment currently in fg_layout_content; extra becomes the new
        // fragment's arguments unchanged.
        SetNewPasswordFragment setNewPasswordFragment = new SetNewPasswordFragment();
        setNewPasswordFragment.setArguments(extra);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fg_layout_content, setNewPasswordFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
    //设置密码成功/失败界面
    public void setResultFunc(boolean isSuccess){
        // Once the arrow is hidden, the hardware back key is the only way out, and
        // dispatchKeyEvent turns it into closing the activity.
        ivToolbarBack.setVisibility(View.GONE);
        ForgetPasswordResultFragment forgetPasswordResultFragment = new ForgetPasswordResultFragment();
        Bundle bundle = new Bundle();
        // The key is the constant the result fragment reads back, so a missing flag cannot occur
        // on this path.
        bundle.putBoolean(ForgetPasswordResultFragment.RESET_PASSWORD_RESULT,isSuccess);
        forgetPasswordResultFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fg_layout_content, forgetPasswordResultFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of BACK is consumed and closes the activity, so a back press never pops
        // a single fragment step; key-down events still reach super.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() ==KeyEvent.ACTION_UP){
            ActivityStack.getInstance().finishActivity(ForgetPasswordActivity.class);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
