/*
 * Shows a full-screen popup with one text field, pre-filled with a given string, and two text
 * buttons. Tapping the cancel view only dismisses the popup. Tapping any other view routed to
 * onClick passes the field's current text to the OnCompleteListener, if one was given, and then
 * dismisses.
 */
package com.dalteto.zhdc_mobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class EditTextPopup extends PopupWindow implements View.OnClickListener {

    private String initalText = "";
    private Context context;
    private TextView cancelButton;
    private TextView completeButton;
    private EditText editText;
    private OnCompleteListener completeListener;

    public EditTextPopup(Context context, String initalText, OnCompleteListener listener) {
        this.completeListener = listener;
        this.initalText = initalText;
        this.context = context;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View edtView =layoutInflater.inflate(R.layout.popup_edit_text, null);
        setContentView(edtView);

        // Focusable lets the EditText inside the popup take focus and receive key input.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //设置popupwindow的宽和高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        cancelButton = edtView.findViewById(R.id.tv_edit_text_cancel);
        completeButton = edtView.findViewById(R.id.tv_edit_text_complete);
        editText = edtView.findViewById(R.id.edt_edit_text);
        editText.setText(initalText);

        cancelButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        // Asks the window to show the soft keyboard whenever the popup gains focus, so typing can
        // start without first tapping the field.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only the cancel id is tested. Every other view routed here, which in this class is just
        // the complete button, counts as completion.
        if (viewId == R.id.tv_edit_text_cancel) {
            dismiss();
        } else  {
            // 回调输入的文本
            if (completeListener != null){
                // The text is read at tap time, so it holds what the user typed rather than
                // initalText. The callback runs before dismiss.
                completeListener.onComplete(editText.getText().toString());
            }
            dismiss();
        }
    }

    /**
     * Receives the edited text. It is called once per tap on the complete button and never on
     * cancel.
     */
    public interface OnCompleteListener {
        void onComplete(String text);
    }

}
