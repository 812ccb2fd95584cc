/*
 * Lets a logged-in user change their password. The three input fields are checked locally when the
 * button is tapped. Only if every check passes is the change sent through
 * BaseRequestDataThreadPool, with a loading dialog shown until the result returns. Success removes
 * the stored login and password keys and opens the login screen, while failure shows the server's
 * message. A checkbox switches all three fields between plain and masked display together.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.main.LoginActivity;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.SpUtils;

import org.json.JSONException;

public class ModifyPasswordFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    //是否显示密码checkbox
    @BindView(R.id.cb_show_password)
    CheckBox cbShowPassword;
    //旧密码
    @BindView(R.id.edt_old_password)
    EditText edtOldPassword;
    //新密码
    @BindView(R.id.edt_new_password)
    EditText edtNewPassword;
    //新密码再输入一次
    @BindView(R.id.edt_new_again_password)
    EditText edtAgainPassword;
    //确认修改按钮
    @BindView(R.id.btn_modify_password)
    Button btnModifyPassword;

    public static ModifyPasswordFragment getInstance() {
        return new ModifyPasswordFragment();
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_modify_password;
    }

    @Override
    protected void initView(View view) {

        btnModifyPassword = view.findViewById(R.id.btn_modify_password);
        // Only this button uses the fragment as its click listener, so onClick never looks at its
        // view argument.
        btnModifyPassword.setOnClickListener(this);
        cbShowPassword.setOnCheckedChangeListener(this);
        edtOldPassword.setFocusable(true);

    }

    @Override
    protected void initData() {

    }

    /**
     * 是否显示密码
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows all three fields as plain text; unchecked masks them again. The fields
        // always share one display mode.
        if (isChecked) {
            edtNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            edtOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            edtAgainPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edtNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            edtOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            edtAgainPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // After the switch, each field is redrawn and its cursor is moved past the last character,
        // so typing continues at the end of the existing text. The instanceof check skips any
        // field whose text is not Spannable.
        edtNewPassword.postInvalidate();
        CharSequence s = edtNewPassword.getText();
        if (s instanceof Spannable) {
            Spannable spanText = (Spannable) s;
            Selection.setSelection(spanText, s.length());
        }
        edtOldPassword.postInvalidate();
        CharSequence sOld = edtOldPassword.getText();
        if (sOld instanceof Spannable) {
            Spannable spanText = (Spannable) sOld;
            Selection.setSelection(spanText, sOld.length());
        }
        edtAgainPassword.postInvalidate();
        CharSequence sAgain = edtAgainPassword.getText();
        if (sAgain instanceof Spannable) {
            Spannable spanText = (Spannable) sAgain;
            Selection.setSelection(spanText, sAgain.length());
        }

    }

    /**
     * 按击事件绑定
     */
    @Override
    public void onClick(View view) {
        //旧密码
        String oldPassword = edtOldPassword.getText().toString();
        //新密码
        String newPassword = edtNewPassword.getText().toString();
        //新密码再输一次
        String againPassword = edtAgainPassword.getText().toString();

        // Checks run in a fixed order and stop at the first failure, each showing a one-button
        // dialog. The order is: empty old, empty new, empty repeat, new equal to old, repeat
        // differing from new. Example: old "abc", new "abc", repeat "abd" reports the
        // same-password tip, not the mismatch.
        if (TextUtils.isEmpty(oldPassword)) {
            ((BaseActivity) getActivity()).showOneChooseDialog(getString(R.string.tip_input_old_password), (dialog, which) -> {
                dialog.dismiss();
            });
            return;
        }

        if (TextUtils.isEmpty(newPassword)) {
            ((BaseActivity) getActivity()).showOneChooseDialog(getString(R.string.tip_input_new_password), (dialog, which) -> {
                dialog.dismiss();
            });
            return;
        }

        if (TextUtils.isEmpty(againPassword)) {
            ((BaseActivity) getActivity()).showOneChooseDialog(getString(R.string.tip_input_again_new_password), (dialog, which) -> {
                dialog.dismiss();
            });
            return;
        }

        // Exact, case-sensitive comparison with no trimming, so "abc " counts as different from
        // "abc".
        if (oldPassword.equals(newPassword)) {
            ((BaseActivity) getActivity()).showOneChooseDialog(getString(R.string.tip_modify_passwrod_same), (dialog, which) -> {
                dialog.dismiss();
            });
            return;
        }

        if (!newPassword.equals(againPassword)) {
            ((BaseActivity) getActivity()).showOneChooseDialog(getString(R.string.tip_input_password_not_same), (dialog, which) -> {
                dialog.dismiss();
            });
            return;
        } else {
            //新旧密码不一致
            ((BaseActivity) getActivity()).showLoading(getString(R.string.tip_loading_more));
            // The loading dialog stays open until the callback closes it on either outcome. The
            // callback posts its work to the UI thread and returns early if the fragment has
            // already detached.
            BaseRequestDataThreadPool.getInstance().modifyPasswordFunc(oldPassword, newPassword, (success, object) -> {
                if (getActivity() == null) {
                    return;
                }
                //请求结果是否成功
                getActivity().runOnUiThread(() -> {
                    // On success, eight stored keys, including the saved password and gesture
                    // password, are removed before LoginActivity is started.
                    if (success) {
                        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("修改密码成功");
                        ((BaseActivity) getActivity()).closeDialog();
                        //清空sharedpreference，跳转到登录页面
                        SpUtils.remove(BaseApplication.getInstance().getContext(), "token_expirydate");
                        SpUtils.remove(BaseApplication.getInstance().getContext(), "user_name");
                        SpUtils.remove(BaseApplication.getInstance().getContext(), "displaname");
                        SpUtils.remove(BaseApplication.getInstance().getContext(), "app_id");
                        SpUtils.remove(BaseApplication.getInstance().getContext(), "api_key");
                        SpUtils.remove(BaseApplication.getInstance().getContext(), "company_name");
                        SpUtils.remove(BaseApplication.getInstance().getContext(), "password");
                        SpUtils.remove(BaseApplication.getInstance().getContext(), "gesture_password");
                        LoginActivity.launch(getActivity());
                    } else {
                        ((BaseActivity) getActivity()).closeDialog();
                        // The error text comes from the response's "message" field. If the object
                        // is null or lacks that field, only the loading dialog is closed and no
                        // message is shown.
                        if (object != null) {
                            try {
                                String message = object.getString("message");
                                ((BaseActivity) getActivity()).showOneChooseDialog(message, (dialog, which) -> {
                                    dialog.dismiss();
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            });
        }
    }
}
