/*
 * Gates the app behind the stored gesture pattern. init reads the saved pattern string once and
 * registers a listener on the PatternLockView. When the user completes a pattern, PatternLockUtils
 * turns it into a string and the result is compared with the saved one. A match closes this
 * screen; a mismatch shows red error text and clears the grid. The forgot path clears cached data
 * and the saved pattern, finishes the tracked activities and opens login. The back key exits the
 * app.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.main.LoginActivity;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.SpUtils;

import java.util.List;

public class GesturePasswordActivity extends BaseActivity {

    @BindView(R.id.pattern_lock_view)
    PatternLockView patternLockView;
    @BindView(R.id.tv_gesture_tip)
    TextView tvTipGesture;

    /**
     * Snapshot taken in init. If no pattern is stored and this is null, equals returns false, so
     * no drawn pattern can match.
     */
    String strPassword;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, GesturePasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_gesture_password;
    }

    @Override
    protected void init() {
        strPassword = UserBaseInfo.getInstance().getGesturePassword();

        patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        patternLockView.addPatternLockListener(listener);
    }

    //忘记密码，清除缓存，重新登录
    public void onRemenberPwd(View view) {
        // The empty callback discards the result; none of the following steps depend on it.
        BaseRequestDataThreadPool.getInstance().clearCacheDataFunc(true, (isSuccess, resultObj) -> {});
        SpUtils.remove(BaseApplication.getInstance().getContext(), "gesture_password");
        // Every tracked activity is finished first, then the login screen is started from this
        // one.
        ActivityStack.getInstance().finishAll();
        LoginActivity.launch(this);
    }

    PatternLockViewListener listener = new PatternLockViewListener() {

        @Override
        public void onStarted() {}
        @Override
        public void onProgress(List<PatternLockView.Dot> list) {}
        @Override
        public void onCleared() {}
        @Override
        public void onComplete(List<PatternLockView.Dot> list) {
            String strpsw = PatternLockUtils.patternToString(patternLockView, list);
            // Plain string equality on the encoded dot sequence, so the same dots drawn in a
            // different order do not match.
            if (strpsw.equals(strPassword)) {
                ActivityStack.getInstance().finishActivity(GesturePasswordActivity.class);
            } else {
                tvTipGesture.setText(mContext.getString(R.string.tip_gesture_password_error));
                tvTipGesture.setTextColor(mContext.getResources().getColor(R.color.red_text_color));
                // Clearing lets the user draw again at once; the red error text stays until it is
                // replaced.
                patternLockView.clearPattern();
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any BACK key event is consumed and sent to ActivityStack.exitApp, instead of closing
        // only this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ActivityStack.getInstance().exitApp();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
