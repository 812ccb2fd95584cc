/*
 * Lets the user switch the app between Chinese and English from the settings screen. initView
 * reads the stored language flag and checks the matching radio button. onCheckedChanged acts only
 * when the newly checked button differs from that flag, and asks for confirmation through the
 * hosting SettingActivity. On confirmation it saves the new flag, logs out and restarts at the
 * login screen. Cancelling puts the radio selection back on the stored language.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.main.LoginActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.SpUtils;

public class LanguageFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.radiogroup_language)
    RadioGroup rgLanguage;
    /**
     * Language read when the view was set up, true for English. The confirm path ends by finishing
     * every activity, and this field is not changed there.
     */
    private boolean isEnglish;

    public static LanguageFragment getInstance() {
        return new LanguageFragment();
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_language_setting;
    }

    @Override
    protected void initView(View view) {
        rgLanguage.setOnCheckedChangeListener(this);
        // Read before the initial setChecked below. The listener is already attached at that
        // point, so the callback fired by that check compares against the stored language rather
        // than the default false.
        isEnglish = UserBaseInfo.getInstance().getLanguage();
        // Child index 2 is checked for English and index 0 for Chinese; the cancel handlers below
        // restore the selection using the same indices.
        if (isEnglish) {
            ((RadioButton) rgLanguage.getChildAt(2)).setChecked(true);
        } else {
            ((RadioButton) rgLanguage.getChildAt(0)).setChecked(true);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Each branch acts only when the selection moves away from isEnglish; re-selecting the
        // current language does nothing.
        if (checkedId == R.id.rbtn_language_cn) {
            if (isEnglish) {
                // Records an event-tracking entry before the confirmation dialog, so it is logged
                // even if the user then cancels.
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置语言中文");
                ((SettingActivity) getContext()).showDoubleChooseDialog(getContext().getResources().getString(R.string.tip_change_language)
                        , (dialog, which) -> {
                            // The new flag is saved before logout starts, so it is kept whether or
                            // not the logout request succeeds.
                            UserBaseInfo.getInstance().saveLanguage(false);
                            // The callback is treated as possibly off the main thread, which is
                            // why the navigation below is posted with runOnUiThread.
                            BaseRequestDataThreadPool.getInstance().logoutFunc((success, object) -> {
                                // Skips the relaunch if the fragment is no longer attached when
                                // the logout result arrives.
                                if (getActivity() == null) {
                                    return;
                                }
                                // Stored login keys are removed only on a successful logout; on
                                // failure they stay, yet the app still returns to the login
                                // screen.
                                if (success) {
                                    SpUtils.remove(BaseApplication.getInstance().getContext(), "token_expirydate");
                                    SpUtils.remove(BaseApplication.getInstance().getContext(), "user_name");
                                    SpUtils.remove(BaseApplication.getInstance().getContext(), "displaname");
                                    SpUtils.remove(BaseApplication.getInstance().getContext(), "app_id");
                                    SpUtils.remove(BaseApplication.getInstance().getContext(), "api_key");
                                    SpUtils.remove(BaseApplication.getInstance().getContext(), "company_name");
                                }
                                // Finishes every activity tracked by ActivityStack, then starts
                                // LoginActivity from this fragment's activity.
                                getActivity().runOnUiThread(() -> {
                                    ActivityStack.getInstance().finishAll();
                                    LoginActivity.launch(getActivity());
                                });
                            });
                        }, (dialog, which) -> {
                            // Cancelling re-checks index 2, the English button, since the stored
                            // language was English in this branch.
                            dialog.dismiss();
                            ((RadioButton) rgLanguage.getChildAt(2)).setChecked(true);
                        });
            }
        } else if (checkedId == R.id.rbtn_language_en) {
            if (!isEnglish) {
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置语言英文");


                ((SettingActivity) getContext()).showDoubleChooseDialog(getContext().getResources().getString(R.string.tip_change_language)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same confirm path as the Chinese branch, with the flag saved as
                                // true.
                                UserBaseInfo.getInstance().saveLanguage(true);
                                BaseRequestDataThreadPool.getInstance().logoutFunc((success, object) -> {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    if (success) {
                                        SpUtils.remove(BaseApplication.getInstance().getContext(), "token_expirydate");
                                        SpUtils.remove(BaseApplication.getInstance().getContext(), "user_name");
                                        SpUtils.remove(BaseApplication.getInstance().getContext(), "displaname");
                                        SpUtils.remove(BaseApplication.getInstance().getContext(), "app_id");
                                        SpUtils.remove(BaseApplication.getInstance().getContext(), "api_key");
                                        SpUtils.remove(BaseApplication.getInstance().getContext(), "company_name");
                                    }
                                    getActivity().runOnUiThread(() -> {
                                        ActivityStack.getInstance().finishAll();
                                        LoginActivity.launch(getActivity());
                                    });
                                });
                            }
                        }, (dialog, which) -> {
                            // Re-checks index 0, the Chinese button, matching the stored language
                            // in this branch.
                            dialog.dismiss();
                            ((RadioButton) rgLanguage.getChildAt(0)).setChecked(true);
                        });
            }
        }
    }
}
