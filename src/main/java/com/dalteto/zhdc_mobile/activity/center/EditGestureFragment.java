/*
 * Shows the gesture password options. Whether the user has a stored gesture password decides
 * whether the first button reads as create or modify, and whether the clear button is shown at
 * all. Create or modify adds a CreateGestureFragment over the host's content container with a
 * back-stack entry, so back returns here. Clear first asks for confirmation through the hosting
 * SettingActivity. On confirm it removes the "gesture_password" preference and passes that
 * activity to ActivityStack.popTo. The fragment depends on its host being a SettingActivity whose
 * layout has an fg_layout_content container.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.SpUtils;

public class EditGestureFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.btn_create_gesture_password)
    Button btnCreatePassword;
    @BindView(R.id.btn_clear_gesture_password)
    Button btnClearPassword;

    /**
     * True when the stored gesture password is non-empty. It is computed once in initView, so it
     * describes the state when the view was built and does not follow later changes.
     */
    private boolean isSet;
    @Override
    protected void initView(View view) {
        btnCreatePassword.setOnClickListener(this);
        btnClearPassword.setOnClickListener(this);


        if (TextUtils.isEmpty(UserBaseInfo.getInstance().getGesturePassword())) {
            isSet = false;
        } else {
            isSet = true;
        }
        if (isSet) {
            btnCreatePassword.setText(mContext.getString(R.string.modify_gesture_password));
            btnClearPassword.setVisibility(View.VISIBLE);
        } else {
            btnCreatePassword.setText(mContext.getString(R.string.create_gesture_password));
            btnClearPassword.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create_gesture_password:
                // A new fragment is created on each tap; add keeps this fragment underneath
                // instead of replacing it.
                CreateGestureFragment createGestureFragment = CreateGestureFragment.getInstance();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.fg_layout_content, createGestureFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
            case R.id.btn_clear_gesture_password:
                ((SettingActivity) getActivity()).showDoubleChooseDialog(mContext.getString(R.string.tip_clear_gesture_password), (dialog, which) -> {
                    dialog.dismiss();
                    // Removing the key leaves UserBaseInfo's gesture password for the other
                    // screens to read as empty, the "not set" case.
                    SpUtils.remove(BaseApplication.getInstance().getContext(), "gesture_password");
                    ActivityStack.getInstance().popTo((SettingActivity) getActivity());
                }, (dialog, which) -> {
                    dialog.dismiss();
                });
                break;
        }

    }

    @Override
    protected int setLayout() {
        return R.layout.fg_edit_gesture_password;
    }

}
