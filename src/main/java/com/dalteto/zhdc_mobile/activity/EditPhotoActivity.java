/*
 * Lets the user draw on, or add text to, the photo at filePath, then compresses the edited image
 * through ImageUtils and returns the resulting path to the caller. launch wraps the caller's
 * Bundle, and init reads it and registers the click listeners. The drawing view is built only once
 * the container first reports a non-zero size: onGlobalLayout decodes the file at a quarter of its
 * width and height, undoes any stored rotation and hands the bitmap to a new EditPhotoView. Color
 * swatches, editText and editPen set the view's paint color and mode, and the complete button runs
 * savePhoto. mBitmap is shared by decoding, saving and onDestroy, and each of them may replace or
 * recycle it.
 */
package com.dalteto.zhdc_mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.Constant;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.ImageUtils;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;
import com.dalteto.zhdc_mobile.widget.ColorSelectView;
import com.dalteto.zhdc_mobile.widget.EditPhotoView;
import com.dalteto.zhdc_mobile.widget.EditTextPopup;

import java.io.File;

/**
 * description：编辑图片Activity
 */

public class EditPhotoActivity extends BaseActivity implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, EditPhotoView.OnModifyListener {
    /**
     * These four constants are the keys that callers must use in the Bundle passed to launch.
     */
    public static final String FILE_URL = "File_Url";
    public static final String WATER_TEXT = "Water_text";
    /**图片是否打时间水印*/
    public static final String IS_TIME_WATER_MARK = "IS_WATER_MARK";
    public static final String EDITABLE = "editable";

    /**
     * Butter Knife fills these package-private fields through EditPhotoActivity_ViewBinding and
     * sets them to null again in its unbind, so they are usable only while bound.
     */
    @BindView(R.id.linearlayout_edit_photo)
    LinearLayout layEditPhotoView;
    @BindView(R.id.btn_edit_photo_complete)
    Button btnComplete;
    /**
     * Eight swatches; after each tap onClick leaves exactly the tapped one checked, matching the
     * color it passes to setPaintColor.
     */
    @BindView(R.id.color_view_red)
    ColorSelectView viewRedColor;
    @BindView(R.id.color_view_orange)
    ColorSelectView viewOrangeColor;
    @BindView(R.id.color_view_yellow)
    ColorSelectView viewYellowColor;
    @BindView(R.id.color_view_green)
    ColorSelectView viewGreenColor;
    @BindView(R.id.color_view_grey_blue)
    ColorSelectView viewGreyBlueColor;
    @BindView(R.id.color_view_blue)
    ColorSelectView viewBlueColor;
    @BindView(R.id.color_view_violet)
    ColorSelectView viewVioletColor;
    @BindView(R.id.color_view_white)
    ColorSelectView viewWhiteColor;

    /**
     * Row holding the swatches: editPen shows it, while editText and onModify hide it, so colors
     * can be picked only in pen mode.
     */
    @BindView(R.id.ray_edit_photo_color_tools)
    RelativeLayout rayColorTools;
    /**
     * One path serves as the decode source, the target handed to compressBitmap and the camera
     * output in reTakePhotoFunc.
     */
    private String filePath;/**图片地址*/
    private boolean isTimeWaterMark;/**是否打水印*/
    private String waterText;/**水印内容*/
    private boolean editable;/**是否允许编辑*/
    /**
     * Set by onGlobalLayout and reused when a retaken photo is reloaded; they stay 0 until the
     * container has been laid out with a non-zero size.
     */
    private int layEditPhotoViewWidth = 0;
    private int layEditPhotoViewHeight = 0;
    /**
     * Last text passed to onModify, used as the popup's starting text; null until onModify first
     * runs.
     */
    private String strEdit;

    private EditPhotoView editPhotoView;
    private EditTextPopup editTextPopupWindow;

    /**
     * Content Uri for filePath handed to the camera as its output target by reTakePhotoFunc.
     */
    private Uri reTakePhotoUri;

    /**待处理图片*/
    private Bitmap mBitmap = null;

    /**
     * The extras are wrapped in one Bundle under the key "Bundle", which initData reads back. The
     * result arrives under request code Request_Edit_Photo, and a saved photo returns result code
     * Result_Edit_Photo.
     */
    public static void launch(Activity act, Bundle bundle) {
        Intent intent = new Intent(act, EditPhotoActivity.class);
        intent.putExtra("Bundle", bundle);
        act.startActivityForResult(intent, Constant.Request_Code.Request_Edit_Photo);
    }

    @Override
    protected void init() {
        // initData runs first so that filePath and the watermark settings are set before the
        // layout callback registered in initView can fire.
        initData();
        initView();
    }

    private void initData() {
        // Requires the Intent to carry the Bundle under "Bundle", as launch puts it; without it
        // bundle is null and every read below throws NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("Bundle");
        filePath = bundle.getString(FILE_URL);
        isTimeWaterMark = bundle.getBoolean(IS_TIME_WATER_MARK,false);
        waterText = bundle.getString(WATER_TEXT);
        // getBoolean without a default gives false when the key is absent.
        editable = bundle.getBoolean(EDITABLE);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_edit_photo;
    }

    private void initView(){

        //返回
        TextView tvLeft = findViewById(R.id.tv_back);
        tvLeft.setOnClickListener(this);
        //颜色控件
        viewRedColor.setOnClickListener(this);
        viewOrangeColor.setOnClickListener(this);
        viewYellowColor.setOnClickListener(this);
        viewGreenColor.setOnClickListener(this);
        viewGreyBlueColor.setOnClickListener(this);
        viewBlueColor.setOnClickListener(this);
        viewVioletColor.setOnClickListener(this);
        viewWhiteColor.setOnClickListener(this);
        Button btnEditTime = findViewById(R.id.btn_edit_photo_date);
        //完成
        btnComplete.setOnClickListener(this);
        btnEditTime.setOnClickListener(this);

        //显示内容
        layEditPhotoView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
    /**
     * View完成绘制时，调用该方法。
     */
    @Override
    public void onGlobalLayout() {
        // Layout passes can report 0 before the container is measured; returning early keeps the
        // listener registered until a real size arrives, and removing it below means the drawing
        // view is created only once.
        layEditPhotoViewWidth = layEditPhotoView.getWidth();
        layEditPhotoViewHeight = layEditPhotoView.getHeight();
        if(layEditPhotoViewWidth == 0 || layEditPhotoViewHeight == 0){
            return;
        }
        layEditPhotoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        editPhotoView = new EditPhotoView(mContext);

        // Any bitmap kept from before is dropped here, so the file is always decoded again.
        mBitmap = null;

        if (null == mBitmap) {
            //1.不加载到内存，只返回宽高
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            //2.缩放比例
            options.inSampleSize = 4;
            //3.声明Options让解码器解码图片返回BitMMap时复用内存
            options.inMutable = true;
            options.inJustDecodeBounds = false;
            // With inSampleSize 4 the decoder keeps one pixel in four along each axis, so a
            // 4000x3000 photo decodes to 1000x750, a sixteenth of the pixels; decodeFile returns
            // null if the file can't be decoded.
            mBitmap = BitmapFactory.decodeFile(filePath,options);

            //4.加载到options
            options.inBitmap = mBitmap;
        }

        //图片角度纠正
        int rotateDegree = ImageUtils.getPhotoDegree(filePath);
        if (rotateDegree != 0){
            mBitmap = ImageUtils.rotateBitmap(mBitmap,Math.abs(rotateDegree));
        }


        editPhotoView.setAddDate(isTimeWaterMark);
        editPhotoView.setWaterText(waterText);
        // The bitmap is handed over together with the measured container size taken above.
        editPhotoView.loadBitmap(mBitmap, layEditPhotoViewWidth, layEditPhotoViewHeight);
        // The drawing view joins the container only after it has its bitmap and watermark
        // settings.
        layEditPhotoView.addView(editPhotoView);
    }

    /**
     * 保存图片
     */
    private void savePhoto(){
        // The loading dialog is closed on each failure path below; on success the activity is left
        // instead.
        showLoading(getString(R.string.tip_bitmap_create));
        if(editPhotoView != null){
            // A null edited bitmap ends the save early, re-enabling complete so the user can try
            // again.
            mBitmap = editPhotoView.getEditBitmap();
            if(mBitmap == null){
                btnComplete.setClickable(true);
                closeDialog();
                return;
            }else {
                //压缩图片
                File photoFile = new File(filePath);
                // If ensureFile reports false, imageFile stays null and the failure branch below
                // runs.
                boolean fileReady = FileUtils.ensureFile(photoFile);

                //图片质量压缩
                File imageFile = fileReady ? ImageUtils.compressBitmap(mBitmap,photoFile,70) : null;
                if (imageFile != null){
                    // Once compressed the pixels are no longer needed; nulling the field lets
                    // onDestroy's isRecycled check skip it.
                    if (mBitmap!=null && !mBitmap.isRecycled()){
                        mBitmap.recycle();
                        mBitmap = null;
                    }

                    Intent intent = new Intent();
                    // The saved path goes back under the same FILE_URL key the caller used for the
                    // input path.
                    intent.putExtra(FILE_URL,imageFile.getPath());
                    setResult(Constant.Result_Code.Result_Edit_Photo,intent);

                    // Leaves the editor through ActivityStack, the same way the back button does.
                    ActivityStack.getInstance().removeActivity(this);

                }else {
                    BaseRequestDataThreadPool.getInstance().writeLog("图片保存失败");
                    LogUtils.logError("error");
                    // Nothing was saved, so the edits stay and complete can be tapped again.
                    btnComplete.setClickable(true);
                    closeDialog();
                    return;
                }
            }
            // This runs only once the photo is saved.
            editPhotoView.clear();//清空图片以及缓存
        }
    }

    /**
     * 重置
     * @param v
     */
    public void resetPhoto(View v){
        // editPhotoView exists only after the first non-zero layout and is cleared in onDestroy,
        // so taps before or after that do nothing.
        if (editPhotoView != null){
            editPhotoView.reset();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                ActivityStack.getInstance().removeActivity(this);
                break;
            case R.id.btn_edit_photo_complete:
                // Disabled before saving so a second tap can't start another save; savePhoto makes
                // it clickable again on each failure path.
                btnComplete.setClickable(false);
                savePhoto();
                break;
            case R.id.color_view_red:
                // Before the drawing view exists a swatch tap changes neither the paint color nor
                // the checked states.
                if (editPhotoView != null){
                    // The color resource id is passed as it is, not a resolved color value.
                    editPhotoView.setPaintColor(R.color.edit_photo_red);

                    viewRedColor.setCheck(true);
                    viewOrangeColor.setCheck(false);
                    viewYellowColor.setCheck(false);
                    viewGreenColor.setCheck(false);
                    viewGreyBlueColor.setCheck(false);
                    viewBlueColor.setCheck(false);
                    viewVioletColor.setCheck(false);
                    viewWhiteColor.setCheck(false);
                }
                break;
            case R.id.color_view_orange:
                if (editPhotoView != null){
                    editPhotoView.setPaintColor(R.color.edit_photo_orange);

                    viewRedColor.setCheck(false);
                    viewOrangeColor.setCheck(true);
                    viewYellowColor.setCheck(false);
                    viewGreenColor.setCheck(false);
                    viewGreyBlueColor.setCheck(false);
                    viewBlueColor.setCheck(false);
                    viewVioletColor.setCheck(false);
                    viewWhiteColor.setCheck(false);
                }
                break;
            case R.id.color_view_yellow:
                if (editPhotoView != null){
                    editPhotoView.setPaintColor(R.color.edit_photo_yellow);

                    viewRedColor.setCheck(false);
                    viewOrangeColor.setCheck(false);
                    viewYellowColor.setCheck(true);
                    viewGreenColor.setCheck(false);
                    viewGreyBlueColor.setCheck(false);
                    viewBlueColor.setCheck(false);
                    viewVioletColor.setCheck(false);
                    viewWhiteColor.setCheck(false);
                }
                break;
            case R.id.color_view_green:
                if (editPhotoView != null){
                    editPhotoView.setPaintColor(R.color.edit_photo_green);

                    viewRedColor.setCheck(false);
                    viewOrangeColor.setCheck(false);
                    viewYellowColor.setCheck(false);
                    viewGreenColor.setCheck(true);
                    viewGreyBlueColor.setCheck(false);
                    viewBlueColor.setCheck(false);
                    viewVioletColor.setCheck(false);
                    viewWhiteColor.setCheck(false);
                }
                break;
            case R.id.color_view_grey_blue:
                if (editPhotoView != null){
                    editPhotoView.setPaintColor(R.color.edit_photo_grey_blue);

                    viewRedColor.setCheck(false);
                    viewOrangeColor.setCheck(false);
                    viewYellowColor.setCheck(false);
                    viewGreenColor.setCheck(false);
                    viewGreyBlueColor.setCheck(true);
                    viewBlueColor.setCheck(false);
                    viewVioletColor.setCheck(false);
                    viewWhiteColor.setCheck(false);
                }
                break;
            case R.id.color_view_blue:
                if (editPhotoView != null){
                    editPhotoView.setPaintColor(R.color.edit_photo_blue);

                    viewRedColor.setCheck(false);
                    viewOrangeColor.setCheck(false);
                    viewYellowColor.setCheck(false);
                    viewGreenColor.setCheck(false);
                    viewGreyBlueColor.setCheck(false);
                    viewBlueColor.setCheck(true);
                    viewVioletColor.setCheck(false);
                    viewWhiteColor.setCheck(false);
                }
                break;
            case R.id.color_view_violet:
                if (editPhotoView != null){
                    editPhotoView.setPaintColor(R.color.edit_photo_violet);

                    viewRedColor.setCheck(false);
                    viewOrangeColor.setCheck(false);
                    viewYellowColor.setCheck(false);
                    viewGreenColor.setCheck(false);
                    viewGreyBlueColor.setCheck(false);
                    viewBlueColor.setCheck(false);
                    viewVioletColor.setCheck(true);
                    viewWhiteColor.setCheck(false);
                }
                break;
            case R.id.color_view_white:
                if (editPhotoView != null){
                    editPhotoView.setPaintColor(R.color.white);

                    viewRedColor.setCheck(false);
                    viewOrangeColor.setCheck(false);
                    viewYellowColor.setCheck(false);
                    viewGreenColor.setCheck(false);
                    viewGreyBlueColor.setCheck(false);
                    viewBlueColor.setCheck(false);
                    viewVioletColor.setCheck(false);
                    viewWhiteColor.setCheck(true);
                }
                break;
            case R.id.btn_edit_photo_date:
                break;
        }
    }

    /**
     * Ensures the file at filePath exists, exposes it as a content Uri and asks a camera app to
     * write a full-size photo into it; the result returns to onActivityResult under
     * Request_Take_Photo.
     */
    private void reTakePhotoFunc(){

        File photoFile = new File(filePath);
        FileUtils.ensureFile(photoFile);
        // FileProvider builds this Uri only if the authority matches a provider declared in the
        // manifest whose paths cover the file; otherwise it throws IllegalArgumentException.
        reTakePhotoUri = FileProvider.getUriForFile(this, "com.dalteto.mobile.pjcd.cmms.live.provider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("android.intent.extra.quickCapture", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, reTakePhotoUri);
        startActivityForResult(intent, Constant.Request_Code.Request_Take_Photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // Request_Take_Photo is the request code used for retaking the photo. The camera writes
            // its image to filePath, so the photo is decoded from that path again.
            case Constant.Request_Code.Request_Take_Photo:
            // Only a confirmed capture reloads the photo; a cancelled one leaves the current edits
            // as they are.
            if (resultCode == Activity.RESULT_OK){

                mBitmap = null;

                if (null == mBitmap) {
                    //1.不加载到内存，只返回宽高
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    //2.缩放比例
                    options.inSampleSize = 4;
                    //3.声明Options让解码器解码图片返回BitMMap时复用内存
                    options.inMutable = true;
                    options.inJustDecodeBounds = false;
                    // Same quarter-scale decode as onGlobalLayout.
                    mBitmap = BitmapFactory.decodeFile(filePath,options);

                    //4.加载到options
                    options.inBitmap = mBitmap;
                }

                //图片角度纠正
                int rotateDegree = ImageUtils.getPhotoDegree(filePath);
                if (rotateDegree != 0){
                    mBitmap = ImageUtils.rotateBitmap(mBitmap,Math.abs(rotateDegree));
                }

                if (layEditPhotoView != null){
                    // clear drops the earlier edits before the new photo is loaded at the size
                    // measured by onGlobalLayout.
                    editPhotoView.clear();
                    editPhotoView.loadBitmap(mBitmap, layEditPhotoViewWidth, layEditPhotoViewHeight);
                }

            }
            break;
        }
        // This runs for every request code, not only Request_Take_Photo.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void editText(View view) {
        // Text mode hides the color row and opens the text popup.
        rayColorTools.setVisibility(View.GONE);
        if (editPhotoView != null){
            editPhotoView.setEditModel(EditPhotoView.EDIT_TEXT);
            showPopupWindow();
        }
    }

    public void editPen(View view) {
        // Pen mode shows the color row again; the last chosen color stays in effect.
        rayColorTools.setVisibility(View.VISIBLE);
        if (editPhotoView != null){
            editPhotoView.setEditModel(EditPhotoView.EDIT_PEN);
        }
    }

    /**
     * 显示文本弹窗
     */
    private void showPopupWindow() {
        // A new popup is built on each call, starting from strEdit; text it returns is added to
        // the drawing view through addText together with this activity.
        editTextPopupWindow = new EditTextPopup(EditPhotoActivity.this, strEdit,
                text -> editPhotoView.addText(text, EditPhotoActivity.this));
        // Anchored to the window's decor view at the bottom, horizontally centred, with no offset.
        editTextPopupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 通过EditPhotoView调取修改文本
     * @param text
     */
    @Override
    public void onModify(String text) {
        // strEdit is stored before the posted UI work, so the popup that showPopupWindow builds
        // starts from this text; runOnUiThread runs the block at once when already on the UI
        // thread.
        strEdit = text;
        runOnUiThread(()->{
            if (editPhotoView != null) {
                editPhotoView.setEditModel(EditPhotoView.EDIT_TEXT);
                rayColorTools.setVisibility(View.GONE);
                showPopupWindow();
            }
        });
    }

    @Override
    protected void onDestroy(){
        // Views are dropped and the bitmap recycled before super.onDestroy; the isRecycled check
        // avoids recycling again after a successful savePhoto.
        editPhotoView = null;
        layEditPhotoView = null;
        if (mBitmap!=null && !mBitmap.isRecycled()){
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }
}
