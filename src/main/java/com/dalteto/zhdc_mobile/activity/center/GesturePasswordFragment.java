/*
 * Shows a single settings row with the gesture password status. It reads "set" when the stored
 * gesture password is non-empty and "not set" otherwise. Tapping the row adds an
 * EditGestureFragment on top in the activity's fg_layout_content container, with a back-stack
 * entry. The status is computed only in initView, so it updates only when this view is rebuilt.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;

public class GesturePasswordFragment extends BaseFragment {
    /**
     * Returns a new instance on each call, with no arguments attached.
     */
    public static GesturePasswordFragment getInstance() {
        return new GesturePasswordFragment();
    }

    private boolean isSet;

    @Override
    protected void initView(View view) {
        RelativeLayout rayGesturePassword = view.findViewById(R.id.ray_gesture_password);
        TextView tvGesturePasswordStatus = view.findViewById(R.id.tv_gesture_password_status);


        if (TextUtils.isEmpty(UserBaseInfo.getInstance().getGesturePassword())) {
            isSet = false;
        } else {
            isSet = true;
        }
        if (isSet) {
            tvGesturePasswordStatus.setText(mContext.getString(R.string.set));
        } else {
            tvGesturePasswordStatus.setText(mContext.getString(R.string.not_set));
        }
        rayGesturePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add keeps this fragment's view underneath, so its status text is not recomputed
                // when the user returns.
                EditGestureFragment editGestureFragment = new EditGestureFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.fg_layout_content, editGestureFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setLayout() {
        return R.layout.fg_gesture_password;
    }
}
