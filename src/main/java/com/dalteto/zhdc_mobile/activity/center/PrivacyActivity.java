/*
 * Shows one of two policy web pages in a WebView, chosen by the "privacy_type" int extra, with a
 * close label that finishes the screen.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.utils.ActivityStack;

public class PrivacyActivity extends BaseActivity {

    @BindView(R.id.web_privacy)
    WebView webView;
    @BindView(R.id.tvClose)
    TextView tvClose;

    @Override
    protected void init() {
        int privacyType = getIntent().getIntExtra("privacy_type",0);
        // A missing extra defaults to 0 and loads the user policy page; any other value, not only
        // 1, loads the privacy policy page.
        if(privacyType == 0){
            webView.loadUrl("http://www.vendor.example/agreement/user_policy.html");
        }else{
            webView.loadUrl("http://www.vendor.example/agreement/privacy_policy.html");
        }

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().finishCurrent();
            }
        });
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_privacy;
    }
}
