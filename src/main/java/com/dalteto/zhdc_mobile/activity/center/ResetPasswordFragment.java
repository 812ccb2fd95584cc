/*
 * Runs the first step of a password reset: the user enters an ID number and phone number, asks the
 * server for a verification code, then checks that code before moving on. Text watchers keep the
 * send and next buttons enabled or greyed according to which fields are filled. A request counter,
 * shared between the click handler and the request callback, shows a graphic captcha row from the
 * third request onward and makes later sends require it. A successful send starts a 60-second
 * countdown on the send button. A successful code check passes the ID number, phone number and
 * code in a Bundle to the hosting ForgetPasswordActivity.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.Constant;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.callback.JsonResultListener;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.CommonUtils;
import com.dalteto.zhdc_mobile.utils.NetworkUtils;
import com.dalteto.zhdc_mobile.widget.VerifyCodeView;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.edt_id_number)
    EditText edtIDNumber;
    @BindView(R.id.edt_phone_number)
    EditText edtPhoneNumber;
    @BindView(R.id.tv_seed_code)
    TextView btnSeed;
    @BindView(R.id.btn_next_step)
    Button btnNext;
    @BindView(R.id.edt_verification_code)
    EditText edtCode;
    @BindView(R.id.ray_again_verifycode)
    RelativeLayout rlVerify;
    @BindView(R.id.edt_code)
    EditText edtAgainCode;
    @BindView(R.id.verifycode_view)
    VerifyCodeView verifyCodeView;

    //验证码出错次数
    private int clickErrorCount = 0;
    /**
     * True while the send-button countdown is ticking, so a new successful send does not restart a
     * timer that is already running.
     */
    private boolean isRunning = false;

    @Override
    protected int setLayout() {
        return R.layout.fg_reset_password;
    }

    @Override
    protected void initView(View view) {
        // All three watchers call setBtnStatus on every edit, so the button states always match
        // what is currently in the fields.
        edtIDNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Setting a click listener makes a view clickable, so both buttons are disabled only after
        // their listeners are attached; in the other order they would start enabled.
        btnNext.setOnClickListener(this);
        btnSeed.setOnClickListener(this);
        btnNext.setClickable(false);
        btnSeed.setClickable(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                nextStepFunc();
                break;
            case R.id.tv_seed_code:
                // Once three requests have been sent, a send goes ahead only if the captcha text
                // typed by the user equals the one shown (String.equals, so case counts); before
                // that it goes straight to the request.
                if (clickErrorCount >= 3) {
                    //判断验证码是否相同
                    if (verifyCodeView.getVerifyCodeStr().equals(edtAgainCode.getText().toString())) {
                        requestCodeFunc();
                    } else {
                        // On a mismatch a new captcha image is drawn and the typed text is
                        // cleared, so the next try is made against the new image.
                        Toast.makeText(mContext, getString(R.string.verifycode_invalid), Toast.LENGTH_SHORT).show();
                        verifyCodeView.refresh();
                        edtAgainCode.setText("");
                    }
                } else {
                    requestCodeFunc();
                }
                break;
        }
    }

    /**
     * The send button needs ID and phone filled in; the next button also needs a code. Only
     * emptiness is checked here, and format checks happen on click.
     */
    private void setBtnStatus() {
        if (!TextUtils.isEmpty(edtIDNumber.getText()) && !TextUtils.isEmpty(edtPhoneNumber.getText())) {
            btnSeed.setClickable(true);
            btnSeed.setTextColor(getResources().getColor(R.color.blue_text_color));
        } else {
            btnSeed.setClickable(false);
            btnSeed.setTextColor(getResources().getColor(R.color.grey_text_color));
        }

        // Example: ID and phone filled but code empty leaves send blue and clickable, while next
        // stays grey and unclickable.
        if (!TextUtils.isEmpty(edtPhoneNumber.getText()) && !TextUtils.isEmpty(edtIDNumber.getText()) && !TextUtils.isEmpty(edtCode.getText())) {
            btnNext.setClickable(true);
            btnNext.setBackgroundResource(R.drawable.bg_blue_button);
            btnNext.setTextColor(getResources().getColor(R.color.white));
        } else {
            btnNext.setClickable(false);
            btnNext.setBackgroundResource(R.drawable.bg_grey_button);
            btnNext.setTextColor(getResources().getColor(R.color.grey_text_color));
        }
    }

    /**
     * 开启计时
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The flag is set on each tick rather than at start(), so it turns true with the first
            // tick.
            isRunning = true;
            // Whole seconds left come from integer division, e.g. 45800 ms remaining gives 45
            // before the suffix string.
            btnSeed.setText((int) (millisUntilFinished / 1000) + getString(R.string.tip_seed_code_btn));
        }

        @Override
        public void onFinish() {
            // When the 60 seconds run out the button becomes clickable again and shows its normal
            // send text.
            isRunning = false;
            btnSeed.setClickable(true);
            btnSeed.setText(getString(R.string.tip_seed_code));
        }
    };

    /**
     * 请求验证码
     */
    private void requestCodeFunc() {
        // Checks the inputs, shows a loading dialog, and when a network is present sends the code
        // request; the reply is handled on the UI thread.
        String strID = edtIDNumber.getText().toString();
        String strPhone = edtPhoneNumber.getText().toString();

        // An empty ID is caught by isEmpty, and anything else must pass CommonUtils.isIdCard, or a
        // toast is shown and no request is sent.
        if (TextUtils.isEmpty(strID) || !CommonUtils.isIdCard(strID)) {
            Toast.makeText(mContext, getString(R.string.tip_id_number_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(strPhone) || !CommonUtils.isPhoneNumber(strPhone)) {
            Toast.makeText(mContext, getString(R.string.tip_phone_number_error), Toast.LENGTH_SHORT).show();
            return;
        }
        //弹出对话框，由于网络慢的情况下，点击登录没反应
        ((ForgetPasswordActivity) getActivity()).showLoading(getString(R.string.tip_loading_more));

        int network = NetworkUtils.getNetworkType(BaseApplication.getInstance().getContext());
        // With no network, the dialog opened just above is closed right away, so it does not stay
        // on screen.
        if (network == Constant.NETWORK_NONE) {
            ((ForgetPasswordActivity) getActivity()).closeDialog();
            Toast.makeText(mContext, getString(R.string.tip_network_unfind), Toast.LENGTH_SHORT).show();
        } else {
            // The counter goes up for every request actually sent, whatever its result: the first,
            // second and third sends make it 1, 2 and 3.
            clickErrorCount += 1;
            //回调时fragment可能已离开activity，getActivity()为null，故先取下activity
            final ForgetPasswordActivity activity = (ForgetPasswordActivity) getActivity();
            //请求验证码
            BaseRequestDataThreadPool.getInstance().seedPasswordVerificationCodeFunc(strID, strPhone, new JsonResultListener() {
                @Override
                public void onResult(final boolean isSuccess, final JSONObject jsonObject) {
                    // The result is moved onto the UI thread because the callback touches views
                    // and shows toasts.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //需要判断activity当前是否存活，否则会报错
                            if (activity.isFinishing()) {
                                // Returning early skips closeDialog and every view update for an
                                // activity that is already closing.
                                return;
                            }
                            activity.closeDialog();
                            //第三次发送起，需先输入图形验证码
                            if (clickErrorCount >= 3) {
                                // Example: during the third send the counter is already 3, so the
                                // captcha row shows when that reply comes back, and the fourth tap
                                // must then pass the captcha check in onClick.
                                rlVerify.setVisibility(View.VISIBLE);
                                verifyCodeView.refresh();
                            }
                            if (isSuccess) {
                                try {
                                    if (jsonObject != null) {
                                        String strCode = jsonObject.getString("code");
                                        // The code field is filled from the response's "code"
                                        // value; this also triggers setBtnStatus through the
                                        // watcher, which can enable the next button.
                                        edtCode.setText(strCode);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //判断当前是否在倒计时
                                if (!isRunning) {
                                    // The button is disabled for the countdown; onFinish makes it
                                    // clickable again.
                                    btnSeed.setClickable(false);
                                    countDownTimer.start();
                                }
                            } else {
                                try {
                                    if (jsonObject != null) {
                                        // On failure the server's "Message" text is shown; a
                                        // missing key only prints the exception.
                                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 下一步操作
     */
    private void nextStepFunc() {
        // Checks the three inputs in order (ID, phone, code), asks the server whether the code is
        // valid, and on a positive answer hands the bundle to the activity's next step.
        final String strIDNumber = edtIDNumber.getText().toString();
        final String strPhoneNumber = edtPhoneNumber.getText().toString();
        final String strCode = edtCode.getText().toString();

        if (TextUtils.isEmpty(strIDNumber) || !CommonUtils.isIdCard(strIDNumber)) {
            Toast.makeText(mContext, getString(R.string.tip_id_number_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(strPhoneNumber) || !CommonUtils.isPhoneNumber(strPhoneNumber)) {
            Toast.makeText(mContext, getString(R.string.tip_phone_number_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(strCode)) {
            Toast.makeText(mContext, getString(R.string.tip_input_verification_code), Toast.LENGTH_SHORT).show();
            return;
        }
        int network = NetworkUtils.getNetworkType(BaseApplication.getInstance().getContext());
        if (network == Constant.NETWORK_NONE) {
            Toast.makeText(mContext, getString(R.string.tip_network_unfind), Toast.LENGTH_SHORT).show();
        } else {
            // The bundle keys are the ones SetNewPasswordFragment reads back in initData.
            final Bundle bundle = new Bundle();
            bundle.putString(SetNewPasswordFragment.PARAMS_ID_NUMBER, strIDNumber);
            bundle.putString(SetNewPasswordFragment.PARAMS_PHONE_NUMBER, strPhoneNumber);
            bundle.putString(SetNewPasswordFragment.PARAMS_CODE, strCode);

            //弹出对话框；回调时fragment可能已离开activity，故先取下activity
            final ForgetPasswordActivity activity = (ForgetPasswordActivity) getActivity();
            activity.showLoading(getString(R.string.tip_loading_more));

            //验证验证码
            BaseRequestDataThreadPool.getInstance().verifyCodeFunc(strIDNumber, strPhoneNumber, strCode, new JsonResultListener() {
                @Override
                public void onResult(final boolean isSuccess, final JSONObject jsonObject) {
                    // Results that arrive after the activity starts finishing are dropped, with no
                    // toast and no dialog handling.
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isSuccess) {
                                activity.closeDialog();
                                try {
                                    // Moving on needs both a successful request and an "IsValid"
                                    // value of true; a false value shows the invalid-code toast
                                    // instead.
                                    if (jsonObject.getBoolean("IsValid")) {
                                        ((ForgetPasswordActivity) mContext).nextStepFunc(bundle);
                                    } else {
                                        Toast.makeText(mContext, mContext.getString(R.string.verifycode_invalid), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Any exception from reading the response, such as a missing
                                    // "IsValid" key, is shown to the user as its text.
                                    Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                activity.closeDialog();
                                // A failed request shows the same invalid-code toast as a false
                                // "IsValid" answer.
                                Toast.makeText(mContext, mContext.getString(R.string.verifycode_invalid), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps onTick and onFinish from touching the send button after the
        // fragment is destroyed.
        countDownTimer.cancel();
    }
}
