/*
 * Splash screen that copies asset files to storage and shows a stored launch image if one exists.
 * A 400 ms animation then serves as a delay before it decides where to go. With no stored token or
 * user name, it clears the login data and opens LoginActivity. Otherwise a LoginModel's
 * refreshToken chooses between HomeActivity and LoginActivity. JPush starts only when the privacy
 * agreement flag is set.
 */
package com.dalteto.zhdc_mobile.activity.main;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.FileUtils;

@SuppressLint("NonConstantResourceId")
public class StartActivity extends BaseActivity {
    @BindView(R.id.img_start)
    ImageView imgStart;

    @Override
    protected int setLayout() {
        return R.layout.ac_start;
    }

    @Override
    protected void init() {
        BaseRequestDataThreadPool.getInstance().writeAssetFileToStorage(mContext);
        startAnim();
        if (UserBaseInfo.getInstance().getIsAgessPrivacy()) {
            initJPush();
        }
    }

    /*
     * 初始化极光推送服务
     * */
    private void initJPush() {
        JPushInterface.setDebugMode(true);// 设置开启日志,发布时请关闭日志
        JPushInterface.init(StartActivity.this);     // 初始化 JPush
    }

    private void startAnim() {
        // A launchimage.png in the storage MenuIcon folder replaces the layout's image; without
        // that file, the layout's image stays.
        String path = FileUtils.getStoragePath() + "/MenuIcon/launchimage.png";
        if (FileUtils.isFileExist(path)) {
            imgStart.setImageDrawable(Drawable.createFromPath(path));
        }

         /*
           中心点固定
         */
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400L);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The null check covers the case where the view binding was cleared before the
                // animation ended.
                if (imgStart != null) {
                    imgStart.clearAnimation();
                }
                checkLogin();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgStart.setAnimation(scaleAnimation);
        scaleAnimation.start();
    }

    private void checkLogin() {
        String token = UserBaseInfo.getInstance().getToken();
        String userName = UserBaseInfo.getInstance().getUserName();
        //没有token和 username
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userName)) {
            UserBaseInfo.getInstance().clearLoginInfo();
            LoginActivity.launch(StartActivity.this);
            // Removes this screen's entry from ActivityStack by class once login has been
            // launched.
            ActivityStack.getInstance().removeActivity(StartActivity.class);
            return;
        }

        // A LoginModel without a listener is enough, because refreshToken reports only through the
        // OnRefreshTokenListener passed here.
        LoginModel loginModel = new LoginModel();
        loginModel.refreshToken(new LoginModel.OnRefreshTokenListener() {
            @Override
            public void launchLogin() {
                // The refresh callback may arrive off the UI thread, so both outcomes post their
                // navigation to it.
                StartActivity.this.runOnUiThread(() -> {
                    UserBaseInfo.getInstance().clearLoginInfo();
                    LoginActivity.launch(StartActivity.this);
                    ActivityStack.getInstance().removeActivity(StartActivity.class);
                });
            }

            @Override
            public void launchHome() {
                StartActivity.this.runOnUiThread(() -> {
                    HomeActivity.launch(StartActivity.this);
                    ActivityStack.getInstance().removeActivity(StartActivity.class);
                });
            }
        });
    }
}
