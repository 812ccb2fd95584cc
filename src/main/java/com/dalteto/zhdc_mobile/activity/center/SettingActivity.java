/*
 * Hosts a single settings page chosen by a type string from the launching Intent, with a title
 * shown in the toolbar. launch packs the type and title into the Intent, and init reads them and
 * adds the matching fragment to the back stack. The toolbar back icon and the hardware back key
 * share the same logic: log a "回退" tracking event, then either pop a fragment or finish the
 * activity.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.ActivityStack;

public class SettingActivity extends BaseActivity {
    private static final String SETTINGS_TYPE = "SettingType";
    private static final String SETTING_TITLE = "SettingTitle";

    private String strTitle;

    /**
     * The extra keys are private, so this is the way the type and title extras get set; the type
     * must be one of the cases matched in initData.
     */
    public static void launch(Activity activity, String strType, String strTitle) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.putExtra(SETTINGS_TYPE, strType);
        intent.putExtra(SETTING_TITLE, strTitle);
        activity.startActivity(intent);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_fragments;
    }

    @Override
    protected void init() {
        // initData must run first, since it sets strTitle, which initToolabr puts into the title
        // view.
        initData();
        initToolabr();
    }

    private void initToolabr() {
        TextView textView = findViewById(R.id.tv_toolbar_titile);
        textView.setText(strTitle);
        ImageView imageView = findViewById(R.id.iv_toolbar_back);
        imageView.setOnClickListener(view -> {
            //统计返回次数
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("回退");
            // The first fragment is itself on the back stack, so one entry means only the initial
            // page is left; the activity is finished instead of popping it, which would leave an
            // empty container.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                ActivityStack.getInstance().finishActivity(SettingActivity.class);
            } else {
                getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void initData() {
        String strType = this.getIntent().getStringExtra(SETTINGS_TYPE);
        strTitle = this.getIntent().getStringExtra(SETTING_TITLE);
        // Each known type adds one fragment to fg_layout_content and records it on the back stack;
        // any other value adds nothing.
        switch (strType) {
            case "Gesture":
                //手势密码
                getSupportFragmentManager().beginTransaction().add(R.id.fg_layout_content, GesturePasswordFragment.getInstance()).addToBackStack(null).commitAllowingStateLoss();
                break;
            case "Push":
                //消息推送
                getSupportFragmentManager().beginTransaction().add(R.id.fg_layout_content, MessagePushFragment.getInstance()).addToBackStack(null).commitAllowingStateLoss();
                break;
            case "Language":
                getSupportFragmentManager().beginTransaction().add(R.id.fg_layout_content, LanguageFragment.getInstance()).addToBackStack(null).commitAllowingStateLoss();
                break;
            case "Cache":
                getSupportFragmentManager().beginTransaction().add(R.id.fg_layout_content, ClearCacheFragment.getInstance()).addToBackStack(null).commitAllowingStateLoss();
                break;
            case "PackageInfo":
                getSupportFragmentManager().beginTransaction().add(R.id.fg_layout_content, PackageInfoFragment.getInstance()).addToBackStack(null).commitAllowingStateLoss();
                break;
            case "ModifyPassword":
                getSupportFragmentManager().beginTransaction().add(R.id.fg_layout_content, ModifyPasswordFragment.getInstance()).addToBackStack(null).commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the right-hand toolbar text, which is hidden until this is called, and routes its
     * clicks to the given listener.
     */
    public void setToolbarRight(String strText, View.OnClickListener clickListener) {
        TextView textView = findViewById(R.id.tv_toolbar_right_text);
        textView.setText(strText);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(clickListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the up event of the back key is handled here; the down event and all other keys go
        // to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            //统计返回次数
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("回退");
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                ActivityStack.getInstance().finishActivity(SettingActivity.class);
            } else {
                getSupportFragmentManager().popBackStack();
            }
            // Returning true consumes the event, so the default back handling does not also run
            // after the pop or finish.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
