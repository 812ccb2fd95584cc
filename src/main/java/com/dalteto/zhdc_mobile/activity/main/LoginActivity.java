/*
 * Login screen that reads the user name and password, checks them and passes them to a LoginModel.
 * The model's callbacks show dialogs, loading and errors, and open HomeActivity on success. init
 * registers the click handler and stores a server address when none is held. It then creates the
 * model and starts an update check. The company field's text is sent as companyCode, while the
 * enterprise code is a fixed value.
 */
package com.dalteto.zhdc_mobile.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.AppUpdateUtils;
import com.dalteto.zhdc_mobile.utils.TrackerHelper;
import com.dalteto.zhdc_mobile.utils.SpUtils;

@SuppressLint("NonConstantResourceId, LogNotTimber")
public class LoginActivity extends BaseActivity {
    private static final String TAG = "AppLog";
    @BindView(R.id.edt_login_username)
    EditText edtUserName;
    @BindView(R.id.edt_login_password)
    EditText edtPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;

    @BindView(R.id.tv_login_password)
    TextView tvPassword;
    @BindView(R.id.tv_login_name)
    TextView tvName;
    @BindView(R.id.tv_login_company)
    TextView tvCompany;
    @BindView(R.id.edt_login_company)
    EditText edtCompany;
    @BindView(R.id.ray_login_company)
    RelativeLayout rayCompany;

    private LoginModel loginModel;

    /**
     * Starts the login screen from any activity, with no extras.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_login;
    }

    @Override
    protected void init() {
        TrackerHelper.getInstance().trackLogin();

        btnLogin.setOnClickListener(v -> {
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("登录");
            // Block repeated clicks for one second
            btnLogin.setClickable(false);
            // The Handler is created inside the click listener, which runs on the UI thread, so
            // re-enabling also runs there after 1000 ms, even if the login is still in progress.
            new Handler().postDelayed(() -> btnLogin.setClickable(true), 1000L);
            attemptLogin();
        });

        ActivityStack.getInstance().addActivity(this);

        // Fall back to the server address of the setting server_url (by default the written one) when none is stored
        if (TextUtils.isEmpty(UserBaseInfo.getInstance().getBaseUrl())) {
            // The same address is written to both UserBaseInfo and BaseApplication, so the two
            // hold one value.
            String baseUrl = SpUtils.getStringOrDefault(this, "server_url", "https://server.example/b/app/");
            UserBaseInfo.getInstance().setBaseUrl(baseUrl);
            BaseApplication.getInstance().setAddress(baseUrl);
            Log.d(TAG, "UserBaseInfo.getInstance().getBaseUrl() 中服务器地址为空，因此将服务器地址设置为: " + baseUrl);
        }

        // init the login interface
        loginModel = new LoginModel(new LoginModel.LoginViewListener() {
            @Override
            public void onShowOneChooseDialog(String msg, DialogInterface.OnClickListener listener) {
                showOneChooseDialog(msg, listener);
            }

            @Override
            public void launchHome() {
                LoginActivity.this.runOnUiThread(() -> {
                    // Sets the first-login flag before HomeActivity is started.
                    UserBaseInfo.getInstance().setIsFirstLogin(true);
                    HomeActivity.launch(LoginActivity.this);
                });
            }

            @Override
            public void onShowloading(String msg) {
                LoginActivity.this.showLoading(msg);
            }

            @Override
            public void onShowError(String msg) {
                LoginActivity.this.runOnUiThread(() -> showError(msg));
            }

            public void onCloseDialog() {
                LoginActivity.this.runOnUiThread(() -> closeDialog());
            }

            @Override
            public String getStringRes(int id) {
                return getString(id);
            }
        });
        // An update flow that returns RESULT_OK under request code 1 leads to installApk in
        // onActivityResult.
        AppUpdateUtils.checkForUpdate(this);
    }

    /**
     * Checks the trimmed inputs in order, user name then password. It stops at the first empty
     * one, shows a dialog that only dismisses and focuses that field. Only after both checks pass
     * does it call the model.
     */
    private void attemptLogin() {
        String username = edtUserName.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();
        String companyCode = edtCompany.getText().toString().trim();
        // Fixed enterprise code. The company field is passed separately as companyCode and is not
        // checked for emptiness.
        String enterpriseCode = "YDYY";

        if (TextUtils.isEmpty(username)) {
            showOneChooseDialog(getString(R.string.tip_please_input_name), (dialog, which) -> dialog.dismiss());
            edtUserName.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showOneChooseDialog(getString(R.string.tip_please_input_password), (dialog, which) -> dialog.dismiss());
            edtPassword.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(enterpriseCode)) {
            showOneChooseDialog("请输入企业代码", (dialog, which) -> dialog.dismiss());
            edtCompany.requestFocus();
            return;
        }

        // Guards against a missing model; init assigns it before returning.
        if (loginModel != null) {
            loginModel.login(username, password, companyCode, enterpriseCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 starts installation; any other result goes
        // to the base class alone.
        if (resultCode == RESULT_OK && 1 == requestCode) {
            AppUpdateUtils.installApk(this);
        }
    }
}
