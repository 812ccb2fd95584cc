/*
 * Runs the last step of a password reset: it takes the ID number, phone number and verification
 * code passed in its arguments and lets the user enter a new password twice. A click checks the
 * entries in a fixed order, encrypts the password and sends the reset request. Only success or
 * failure goes back to the hosting ForgetPasswordActivity through setResultFunc.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.Constant;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.callback.JsonResultListener;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.CryptoUtils;
import com.dalteto.zhdc_mobile.utils.NetworkUtils;

import org.json.JSONObject;

public class SetNewPasswordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys shared with ResetPasswordFragment, which puts the values into the Bundle read
     * in initData.
     */
    public static final String PARAMS_ID_NUMBER = "ID_NUMBER";
    public static final String PARAMS_PHONE_NUMBER = "PHONE_NUMBER";
    public static final String PARAMS_CODE = "CODE";
    @BindView(R.id.edt_new_password)
    EditText edtNewPassword;
    @BindView(R.id.edt_again_password)
    EditText edtAgainPassword;
    @BindView(R.id.btn_last)
    Button btn_last;

    private String strIDNumber;
    private String strPhoneNumber;
    private String strCode;

    @Override
    protected int setLayout() {
        return R.layout.fg_set_password;
    }

    @Override
    protected void initView(View view) {
        btn_last.setOnClickListener(this);
        // The button's label is replaced with the commit text at view setup.
        btn_last.setText(getString(R.string.commit));
    }

    @Override
    protected void initData() {
        // Needs an arguments Bundle; a key that is missing there leaves its field null, and that
        // null is then passed to the reset request.
        strIDNumber = getArguments().getString(PARAMS_ID_NUMBER);
        strPhoneNumber = getArguments().getString(PARAMS_PHONE_NUMBER);
        strCode = getArguments().getString(PARAMS_CODE);
    }

    @Override
    public void onClick(View v) {
        // The checks stop at the first failure, in this order: new password empty, repeat empty,
        // length, match, network. For example, "12345" with an empty repeat shows the repeat tip,
        // not the length tip.
        String strNewPassword = edtNewPassword.getText().toString();
        String strAgainPassword = edtAgainPassword.getText().toString();
        if (TextUtils.isEmpty(strNewPassword)) {
            Toast.makeText(mContext, getString(R.string.tip_input_new_password), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(strAgainPassword)) {
            Toast.makeText(mContext, getString(R.string.tip_input_again_new_password), Toast.LENGTH_SHORT).show();
            return;
        }
        //判断长度是否不少于6位
        if (strNewPassword.length() < 6) {
            // The length is counted in chars, so "abc12" (5) is rejected here even when both
            // entries match.
            Toast.makeText(mContext, getString(R.string.tip_password_length), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!strNewPassword.equals(strAgainPassword)) {
            Toast.makeText(mContext, getString(R.string.tip_password_not_same), Toast.LENGTH_SHORT).show();
            return;
        }
        int network = NetworkUtils.getNetworkType(BaseApplication.getInstance().getContext());
        if (network == Constant.NETWORK_NONE) {
            Toast.makeText(mContext, getString(R.string.tip_network_unfind), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the upper-cased result of CryptoUtils.encrypt is sent, never the plain text.
        String resetPassword = CryptoUtils.encrypt(strNewPassword).toUpperCase();
        //弹出对话框；回调时fragment可能已离开activity，故先取下activity
        final ForgetPasswordActivity activity = (ForgetPasswordActivity) getActivity();
        activity.showLoading(getString(R.string.tip_loading_more));
        //重置密码
        BaseRequestDataThreadPool.getInstance().resetPassword(strIDNumber, strPhoneNumber, strCode, resetPassword, new JsonResultListener() {
            @Override
            public void onResult(final boolean isSuccess, final JSONObject jsonObject) {
                // A result that arrives while the activity is finishing is dropped, and the dialog
                // is never closed.
                if (activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.closeDialog();
                        if (isSuccess) {
                            // The server's JSON body is not read; only isSuccess decides the value
                            // passed to setResultFunc.
                            activity.setResultFunc(true);
                        } else {
                            activity.setResultFunc(false);
                        }
                    }
                });
            }
        });
    }
}
