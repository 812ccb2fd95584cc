package org.apache.cordova.uploadpicture;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalteto.mobile.pjcd.cmms.live.R;

/**
 * 底部弹出的图片来源选择：拍照 / 从相册选择 / 取消
 */
public class BottomPopupWindow extends PopupWindow implements View.OnClickListener {

    private OnTakePhotoListener takePhotoListener;
    private OnSelectedPhotoListener selectedPhotoListener;

    /**
     * @param showCamera 是否显示“拍照”
     * @param showAlbum  是否显示“从相册选择”
     */
    public BottomPopupWindow(Context context, boolean showCamera, boolean showAlbum) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_bottom_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        View camera = view.findViewById(R.id.tv_take_photo);
        View album = view.findViewById(R.id.tv_select_photo);
        camera.setVisibility(showCamera ? View.VISIBLE : View.GONE);
        album.setVisibility(showAlbum ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.line_photo).setVisibility(showCamera && showAlbum ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(this);
        album.setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_photo).setOnClickListener(this);
        // 背景不为空时，点击外部与返回键才能关闭
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    public void setOnTakePhotoListenter(OnTakePhotoListener listener) {
        takePhotoListener = listener;
    }

    public void setOnSelectedPhotoListenter(OnSelectedPhotoListener listener) {
        selectedPhotoListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 先回调再关闭，调用方在关闭监听里据此判断是否已选择
        if (id == R.id.tv_take_photo && takePhotoListener != null) {
            takePhotoListener.onTakePhoto();
        } else if (id == R.id.tv_select_photo && selectedPhotoListener != null) {
            selectedPhotoListener.onSelectedPhoto();
        }
        dismiss();
    }

    public interface OnTakePhotoListener {
        void onTakePhoto();
    }

    public interface OnSelectedPhotoListener {
        void onSelectedPhoto();
    }
}
