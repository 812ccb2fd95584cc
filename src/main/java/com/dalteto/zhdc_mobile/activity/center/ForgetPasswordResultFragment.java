/*
 * Shows the outcome of the password reset. On success the layout's default texts and image stay.
 * On failure it swaps in a warning image, a failure title and a failure tip, and relabels the
 * button as back. In both cases the button passes the host activity to ActivityStack.popTo.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.utils.ActivityStack;

public class ForgetPasswordResultFragment extends BaseFragment {

    public static final String RESET_PASSWORD_RESULT = "isResetSuccess";
    private boolean isSuccess=false;
    @Override
    protected void initView(View view) {
        // getArguments() must not be null; setResultFunc always supplies it. A missing key reads
        // as false, which produces the failure look.
        isSuccess=getArguments().getBoolean(RESET_PASSWORD_RESULT);
        Button btnOk=view.findViewById(R.id.btn_reset_password_complete);
        if(!isSuccess){
            btnOk.setText(getString(R.string.back));
            ((ImageView)view.findViewById(R.id.img_reset_result)).setImageResource(R.mipmap.waring);
            ((TextView)view.findViewById(R.id.tv_reset_password_result)).setText(getString(R.string.modify_failure));
            ((TextView)view.findViewById(R.id.tv_reset_password_result_tip)).setText(getString(R.string.tip_reset_password_failure));
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityStack.getInstance().popTo(getActivity());
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setLayout() {
        return R.layout.fg_reset_password_result;
    }
}
