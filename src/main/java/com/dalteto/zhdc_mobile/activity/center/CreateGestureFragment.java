/*
 * Drives the draw-twice flow for setting a gesture password, and first asks for the old one if one
 * is stored. The single PatternLockView listener checks each finished pattern. It rejects strings
 * shorter than four characters, checks the old password when isSet is true, and stores the first
 * new pattern in newPasswrod. It saves the password through UserBaseInfo only when a second
 * drawing matches, then finishes the host SettingActivity. After every handled drawing the pattern
 * is cleared and isDraw is set to false until the next onStarted.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.LogUtils;

import java.util.List;

/**
 * <p>描述：设置手势密码</p>
 */
public class CreateGestureFragment extends BaseFragment {
    @BindView(R.id.pattern_lock_view)
    PatternLockView patternLockView;
    @BindView(R.id.tv_gesture_tip)
    TextView tvTipGesture;

    /**
     * True while a stored gesture password still has to be confirmed. It becomes false after the
     * old password is drawn correctly, which moves later drawings to the new-password branch.
     */
    private boolean isSet;
    private String newPasswrod;
    //是否已经放入正确的旧密码
    private boolean putOldPassword = false;
    //是否处理本次绘制结果（清除图案后直接忽略）
    private boolean isDraw = true;

    public static CreateGestureFragment getInstance(){
        return new CreateGestureFragment();
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_create_gesture;
    }

    @Override
    protected void initView(View rootView) {
        patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        patternLockView.addPatternLockListener(listener);
        // An empty stored gesture password means none is set, so the first drawing is taken as the
        // new password.
        if (TextUtils.isEmpty(UserBaseInfo.getInstance().getGesturePassword())) {
            isSet = false;
        } else {
            isSet = true;
        }
        if (isSet) {
            tvTipGesture.setText(getString(R.string.draw_old_gesture_password));
        } else {
            tvTipGesture.setText(getString(R.string.draw_gesture_password));
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * 手势密码监听
     */
    PatternLockViewListener listener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
            LogUtils.debug("Start");
            isDraw = true;
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
            LogUtils.debug("OnProject");
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // Skips any completion that arrives after the pattern was cleared and before the user
            // starts a new drawing.
            if (!isDraw) {
                return;
            }
            String pass = PatternLockUtils.patternToString(patternLockView, pattern);
            // PatternLockUtils turns the drawn dots into a string. Anything shorter than four
            // characters is cleared and rejected, and the state stays unchanged.
            if (pass.length() < 4) {
                patternLockView.clearPattern();
                isDraw = false;
                tvTipGesture.setText(mContext.getString(R.string.tip_gesture_password_lenght));
                tvTipGesture.setTextColor(mContext.getResources().getColor(R.color.red_text_color));
                return;
            }
            // In reset mode the drawing is compared with the stored password first. A mismatch
            // shows an error and keeps isSet true, so the user must retry the old pattern. A match
            // clears isSet, and the next drawing starts the new-password steps.
            if (isSet) {
                //重新设置手势密码，判断和本地是否一致
                if (pass.equals(UserBaseInfo.getInstance().getGesturePassword())) {
                    isSet = false;
                    if (TextUtils.isEmpty(newPasswrod)) {
                        if (putOldPassword) {
                            newPasswrod = pass;
                            tvTipGesture.setText(mContext.getString(R.string.again_draw_gesture_password));
                        } else {
                            putOldPassword = true;
                            tvTipGesture.setText(mContext.getString(R.string.draw_gesture_password));
                        }
                        tvTipGesture.setTextColor(mContext.getResources().getColor(R.color.blue_text_color));
                        patternLockView.clearPattern();
                        isDraw = false;
                    } else if (newPasswrod.equals(pass)) {
                        UserBaseInfo.getInstance().putGesturePassword(newPasswrod);
                        patternLockView.clearPattern();
                        isDraw = false;
                        ActivityStack.getInstance().finishActivity((SettingActivity) CreateGestureFragment.this.getActivity());
                    } else {
                        tvTipGesture.setText(mContext.getString(R.string.tip_again_draw_error));
                        tvTipGesture.setTextColor(mContext.getResources().getColor(R.color.red_text_color));
                        patternLockView.clearPattern();
                        isDraw = false;
                    }
                } else {
                    tvTipGesture.setText(mContext.getString(R.string.tip_gesture_password_error));
                    tvTipGesture.setTextColor(mContext.getResources().getColor(R.color.red_text_color));
                    patternLockView.clearPattern();
                    isDraw = false;
                }
            } else {
                // First drawing of a new password: it is kept in newPasswrod and the user is asked
                // to draw it again. onResume resets the field to an empty string, which
                // TextUtils.isEmpty also treats as empty.
                if (TextUtils.isEmpty(newPasswrod)) {
                    newPasswrod = pass;
                    tvTipGesture.setText(mContext.getString(R.string.again_draw_gesture_password));
                    tvTipGesture.setTextColor(mContext.getResources().getColor(R.color.blue_text_color));
                    patternLockView.clearPattern();
                    isDraw = false;
                    if (CreateGestureFragment.this.getActivity() instanceof SettingActivity) {
                        ((SettingActivity) CreateGestureFragment.this.getActivity()).setToolbarRight("重置", v -> {
                            newPasswrod = "";
                            tvTipGesture.setTextColor(mContext.getResources().getColor(R.color.commond_text_color));
                            tvTipGesture.setText(getString(R.string.draw_gesture_password));
                            v.setVisibility(View.GONE);
                        });
                    }
                } else {
                    // The second drawing must equal the first exactly. Only then is the password
                    // stored and the settings screen closed. Otherwise an error is shown and the
                    // first drawing is kept for another attempt.
                    if (newPasswrod.equals(pass)) {
                        patternLockView.clearPattern();
                        isDraw = false;
                        UserBaseInfo.getInstance().putGesturePassword(newPasswrod);
                        ActivityStack.getInstance().finishActivity((SettingActivity) CreateGestureFragment.this.getActivity());
                    } else {
                        tvTipGesture.setText(mContext.getString(R.string.tip_again_draw_error));
                        tvTipGesture.setTextColor(mContext.getResources().getColor(R.color.red_text_color));
                        patternLockView.clearPattern();
                        isDraw = false;
                    }
                }
            }
        }

        @Override
        public void onCleared() {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        //返回页面的时候，初始化变量
        newPasswrod = "";
        //是否已经放入正确的旧密码
        putOldPassword = false;
    }
}
