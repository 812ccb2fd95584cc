/*
 * Shows one switch that allows or forbids mobile data, either for downloads or for uploads, as
 * chosen by the boolean passed to launch. init reads that choice from the intent. It sets the
 * toolbar and label text for that direction, then loads the stored value from UserBaseInfo into
 * the switch. Each change of the switch is written straight back to the same UserBaseInfo flag, so
 * there is no separate save step.
 */
package com.dalteto.zhdc_mobile.activity.offlinepackage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.sevenheaven.iosswitch.ShSwitchView;

/**
 * @Description:是否允许使用移动数据上传下载设置页面
 */
public class NetworkSetActivity extends BaseActivity implements ShSwitchView.OnSwitchStateChangeListener{

    /**
     * Set only in init, so one instance edits the same flag for its whole life.
     */
    private boolean isDownloadSet;//true 为下载  false 为上传

    @BindView(R.id.sbtn_download_set)
    ShSwitchView sbtnNetwork;

    public static final String TAG = "DOWNLOAD_SET_FRAGMENT";
    public static final String IS_DOWNLOAD_TYPE = "IS_DOWNLOAD_TYPE";

    /**
     * Pass true for the download setting and false for the upload setting; the value travels as
     * the IS_DOWNLOAD_TYPE extra.
     */
    public static void launch(Activity cxt,boolean isDownloadSet) {
        Intent intent = new Intent(cxt,NetworkSetActivity.class);
        intent.putExtra(IS_DOWNLOAD_TYPE,isDownloadSet);
        cxt.startActivity(intent);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_download_set;
    }

    @Override
    protected void init() {
        // An intent without the extra falls back to true, the download setting.
        isDownloadSet = getIntent().getBooleanExtra(IS_DOWNLOAD_TYPE,true);
        initToolbar();
        initSwitchButtonState();
    }

    private void initSwitchButtonState(){
        boolean isOn;
        if(isDownloadSet){
            isOn = UserBaseInfo.getInstance().getDownloadNetworkForMobile();
        }else{
            isOn = UserBaseInfo.getInstance().getUploadNetworkForMobile();
        }
        sbtnNetwork.setOnSwitchStateChangeListener(this);
        sbtnNetwork.setOn(isOn);
    }

    private void initToolbar(){
        TextView title = findViewById(R.id.tv_toolbar_titile);
        TextView network = findViewById(R.id.tv_network_set);
        if(isDownloadSet){
            title.setText(mContext.getString(R.string.setting_download_setting));
            network.setText(mContext.getString(R.string.user_network_is_mobile_download));
        }else{
            title.setText(getString(R.string.setting_upload_setting));
            network.setText(mContext.getString(R.string.user_network_is_mobile_upload));
        }
        findViewById(R.id.iv_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen through ActivityStack by class rather than calling finish()
                // on this instance.
                ActivityStack.getInstance().finishActivity(NetworkSetActivity.class);
            }
        });
    }

    @Override
    public void onSwitchStateChange(boolean isOn) {
        // Both branches store the switch state itself, true in the first and false in the second.
        // It goes into the download flag when isDownloadSet holds and into the upload flag
        // otherwise.
        if(isOn){
            if(isDownloadSet){
                UserBaseInfo.getInstance().putDownloadNetworkForMobile(true);
            }else{
                UserBaseInfo.getInstance().putUploadNetworkForMobile(true);
            }
        }else{
            if(isDownloadSet){
                UserBaseInfo.getInstance().putDownloadNetworkForMobile(false);
            }else{
                UserBaseInfo.getInstance().putUploadNetworkForMobile(false);
            }
        }
    }
}
