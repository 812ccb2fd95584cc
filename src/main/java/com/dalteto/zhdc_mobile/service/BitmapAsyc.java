package com.dalteto.zhdc_mobile.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.Constant;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.callback.BitmapListener;
import com.dalteto.zhdc_mobile.utils.CommonUtils;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.ImageUtils;
import com.dalteto.zhdc_mobile.utils.WatermarkUtils;
import com.dalteto.zhdc_mobile.widget.photoAlbum.model.Photo;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BitmapAsyc extends AsyncTask{

    private BitmapListener bitmapListener;
    private String srcPath;
    private List<Photo> photos;
    /**
     * Watermark text. It may hold line breaks: for picked photos, the text after the last line
     * break is drawn in a separate pass.
     */
    private String strWaterMark;
    private boolean isTimeWaterMark = false;
    /**
     * Compared with the Constant.BitmapAsycType values in doInBackground. A value matching none of
     * them makes the task do nothing.
     */
    private String bitmapFromType;
    private Context context;

    //处理照片源路径
    public BitmapAsyc(String returnPath, String bitmapfromType, BitmapListener bitmapListener)
    {
        // This constructor leaves strWaterMark null and isTimeWaterMark false, so takePhoto writes
        // no watermark and only builds the thumbnail.
        this.srcPath=returnPath;
        this.bitmapListener=bitmapListener;
        this.bitmapFromType = bitmapfromType;
        context = BaseApplication.getInstance().getContext();
    }

    //处理照片源路径
    public BitmapAsyc(String  returnPath, boolean isTimeWatermark, String watermarkStr, String bitmapfromType, BitmapListener bitmapListener)
    {
        this.bitmapListener=bitmapListener;
        this.strWaterMark = watermarkStr;
        this.isTimeWaterMark = isTimeWatermark;
        this.srcPath=returnPath;
        this.bitmapFromType = bitmapfromType;
        context = BaseApplication.getInstance().getContext();
    }


    //已选择的照片
    public BitmapAsyc(List<Photo> photos, boolean isTimeWaterMark, String strWaterMark, String bitmapfromType, BitmapListener bitmapListener)
    {
        // Only this constructor sets photos, so only it can be used with the Upload_Select_Photo
        // type.
        this.photos=photos;
        this.isTimeWaterMark = isTimeWaterMark;
        this.strWaterMark = strWaterMark;
        this.bitmapListener=bitmapListener;
        this.bitmapFromType = bitmapfromType;
        context = BaseApplication.getInstance().getContext();
    }

    @Override
    protected String doInBackground(Object[] params) {
        // A null bitmapFromType throws NullPointerException here.
        if (bitmapFromType.equals(Constant.BitmapAsycType.Upload_Take_Photo)){
            takePhoto();
        }else if (bitmapFromType.equals(Constant.BitmapAsycType.Upload_Select_Photo)){
            editSelectPhoto();
        }else if (bitmapFromType.equals(Constant.BitmapAsycType.User_Header_Photo)){
            userHeaderDeal();
        }
        // The returned string carries no result. Outcomes reach the caller only through
        // bitmapListener.
        return "";
    }


    //已选择的照片：加水印并生成缩略图
    private void editSelectPhoto()
    {
        // Holds one object per photo whose copy succeeded. Photos that fail to copy are left out
        // without any error callback.
        JSONArray photosJsonArray = new JSONArray();

        Bitmap resultBitmap = null;

        for (Photo photo : photos)
        {
            //编辑的部分一定要在副本上面进行
            String currentSrcPath = FileUtils.getDirPath() + UUID.randomUUID() + ".jpg";
            // The original file is never written. All edits go to a copy with a random name in
            // FileUtils.getDirPath().
            boolean isCompleteCopy = FileUtils.copyFile(photo.path, currentSrcPath);
            if (!isCompleteCopy)
                continue;

            File tmpFile = new File(currentSrcPath);

            BitmapFactory.Options option = new BitmapFactory.Options();
            //主要设置为true，则解析中不会真正的解析图片，只是获取图片的宽高
            option.inJustDecodeBounds = true;
            //压缩图片尺寸，此代码的意思就是在加载图片的时候，就把图片缩放为原来的二分之一
            option.inSampleSize = 2;
            //避免所有的BitmapFactory对象都解析成可更改
            option.inMutable = true;
            // inJustDecodeBounds is reset to false, so the decode returns pixels and not just
            // bounds. With inSampleSize 2 each side is halved, so a 4000x3000 photo decodes as
            // 2000x1500.
            option.inJustDecodeBounds = false;

            //此时会把图片解析成可更改的
            Bitmap srcbitmap = BitmapFactory.decodeFile(tmpFile.getPath(), option);

            String timeCompact;

            // With empty watermark text, resultBitmap stays null and the copy is not re-saved. The
            // stored image then keeps its full resolution, and only the decoded bitmap was halved.
            if (!TextUtils.isEmpty(strWaterMark))
            {
                if (strWaterMark.contains("\n"))
                {
                    // The split is at the last line break. For "A\nB\nC" with time on, the first
                    // pass draws "A\nB  <time>" and the second draws "C", and the two passes
                    // differ only in their final argument (20, then 10).
                    int pos = strWaterMark.lastIndexOf("\n");
                    String upperText;

                    if (isTimeWaterMark)
                    {
                        timeCompact = CommonUtils.currentDateTimeCompact();
                        upperText = strWaterMark.substring(0, pos) + "  " + timeCompact;
                    }
                    else
                    {
                        upperText = strWaterMark.substring(0, pos);
                    }

                    String lastLine = strWaterMark.substring(pos).trim();
                    Bitmap tmpBitmap;
                    if (resultBitmap == null)
                    {
                        tmpBitmap = WatermarkUtils.addWatermark(context, srcbitmap, upperText, 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 5, 20);
                    }
                    else
                    {
                        tmpBitmap = WatermarkUtils.addWatermark(context, resultBitmap, upperText, 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 5, 20);
                    }
                    resultBitmap = WatermarkUtils.addWatermark(context, tmpBitmap, lastLine, 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 5, 10);
                }
                else
                {
                    // With no line break, the time is appended only when isTimeWaterMark is set.
                    timeCompact = CommonUtils.currentDateTimeCompact();
                    String markText = isTimeWaterMark ? strWaterMark + "  " + timeCompact : strWaterMark;

                    if (resultBitmap == null)
                    {
                        resultBitmap = WatermarkUtils.addWatermark(context, srcbitmap, markText, 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 5, 20);
                    }
                    else
                    {
                        resultBitmap = WatermarkUtils.addWatermark(context, resultBitmap, markText, 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 5, 20);
                    }
                }
            }

            //先删除旧图再保存加了水印的新图
            if (resultBitmap != null)
            {
                // The copy is replaced only if deleting it succeeds. Otherwise the unmarked copy
                // stays on disk and is still reported below.
                boolean isSuccess = FileUtils.deleteFile(tmpFile);
                if (isSuccess)
                {
                    ImageUtils.saveBitmap(resultBitmap, tmpFile, 90);
                }

            }
            //创建缩略图片
            Bitmap thumbbitmap = ImageUtils.decodeThumbnail(currentSrcPath, 100, 100);

            //创建缩略图文件
            File thumbfile = new File(FileUtils.getDirPath() + UUID.randomUUID() + ".jpg");
            FileUtils.deleteFile(thumbfile);
            ImageUtils.saveBitmap(thumbbitmap, thumbfile, 80);

            try
            {
                JSONObject jObject = new JSONObject();
                // bigimageUrl names the full image, imageUrl names the thumbnail, and imageId is
                // the bare file name of the full image.
                jObject.put("bigimageUrl", "ifcaimg://upload/" + tmpFile.getName());
                jObject.put("imageUrl", "ifcaimg://upload/" + thumbfile.getName());
                jObject.put("imageId", tmpFile.getName());
                photosJsonArray.put(jObject);
            }
            catch (JSONException jsonError)
            {
                jsonError.printStackTrace();
                // The loop goes on after a JSON error, so the listener can get onError for one
                // photo and then onSuccess for the whole batch.
                bitmapListener.onError("select image :" + jsonError.toString());
            }
            // Bitmaps are recycled at the end of each photo, so only one photo's bitmaps stay in
            // memory at a time.
            if (resultBitmap != null && !resultBitmap.isRecycled())
            {
                resultBitmap.recycle();
                resultBitmap = null;
            }
            if (srcbitmap != null && !srcbitmap.isRecycled())
            {
                srcbitmap.recycle();
            }
            if (thumbbitmap != null && !thumbbitmap.isRecycled())
            {
                thumbbitmap.recycle();
            }
        }
        // Called once after the loop, even when the array is empty.
        bitmapListener.onSuccess(photosJsonArray);
    }



    //相机拍摄的照片：加水印并生成缩略图
    private void takePhoto()
    {
        try
        {
            JSONArray photosJsonArray = new JSONArray();
            JSONObject jObject;
            // Unlike picked photos, the camera file at srcPath is overwritten in place.
            File tmpFile = new File(srcPath);
            //高质量图（去缩略图）
            Bitmap srcbitmap = BitmapFactory.decodeFile(tmpFile.getPath());

            String timeCompact;
            Bitmap watermarkbitmap = null;
            // When both watermarks apply, the time is saved first at quality 70. The text is then
            // drawn over that bitmap and saved again at quality 100, so the file is encoded twice.
            if (isTimeWaterMark)
            {
                timeCompact = CommonUtils.currentDateTimeCompact();
                watermarkbitmap = WatermarkUtils.addWatermark(context, srcbitmap, timeCompact, 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 10, 10);
                //先删除旧图再保存新图
                FileUtils.deleteFile(tmpFile);
                ImageUtils.saveBitmap(watermarkbitmap, tmpFile, 70);
            }
            if (!TextUtils.isEmpty(strWaterMark))
            {
                //加水印
                watermarkbitmap = WatermarkUtils.addWatermark(context, watermarkbitmap != null ? watermarkbitmap : srcbitmap, strWaterMark, 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 10, 40);
                //先删除旧图再保存新图
                FileUtils.deleteFile(tmpFile);
                ImageUtils.saveBitmap(watermarkbitmap, tmpFile, 100);
            }
            if (watermarkbitmap != null && !watermarkbitmap.isRecycled())
            {
                watermarkbitmap.recycle();
            }

            //缩略图片路径
            String currentSrcPath = FileUtils.getDirPath() + UUID.randomUUID().toString() + ".jpg";
            // The thumbnail is decoded from a copy of the already-marked file. The copy is then
            // deleted and the thumbnail is saved under the copy's name.
            FileUtils.copyFile(srcPath, currentSrcPath);//生成一个副本

            File thumbfile = new File(currentSrcPath);
            Bitmap thumbbitmap = ImageUtils.decodeThumbnail(thumbfile.getPath(), 100, 100);
            FileUtils.deleteFile(thumbfile);

            //此接口就会保存图到指定路径
            ImageUtils.saveBitmap(thumbbitmap, thumbfile, 70);

            if (thumbbitmap != null && !thumbbitmap.isRecycled())
            {
                thumbbitmap.recycle();
            }

            if (srcbitmap != null && !srcbitmap.isRecycled())
            {
                srcbitmap.recycle();
            }

            jObject = new JSONObject();
            jObject.put("bigimageUrl", "ifcaimg://upload/" + tmpFile.getName());
            jObject.put("imageUrl", "ifcaimg://upload/" + thumbfile.getName());
            jObject.put("imageId", tmpFile.getName());
            photosJsonArray.put(jObject);
            // On success the array always holds exactly one entry.
            bitmapListener.onSuccess(photosJsonArray);
        }
        catch (JSONException jsonError)
        {
            jsonError.printStackTrace();
            bitmapListener.onError("take image info:" + jsonError.toString());
        }
    }


    /**
     * The avatar is saved under the user directory with a name made from the current user name and
     * Constant.FileName.USER_HEADER, and any earlier file there is deleted first.
     */
    public void userHeaderDeal()
    {
        //保存的路径
        File dirFile = new File(FileUtils.getUserDir() + UserBaseInfo.getInstance().getUserName() + Constant.FileName.USER_HEADER);
        //解析缩略图
        Bitmap thumbbitmap = ImageUtils.decodeThumbnail(srcPath, 200, 200);

        //图片方向矫正
        int degree = ImageUtils.readPictureDegree(srcPath);
        if (degree != 0) {
            // The thumbnail is turned by the absolute value of the degree that
            // ImageUtils.readPictureDegree reads from the source file.
            thumbbitmap = ImageUtils.rotateBitmap(thumbbitmap, Math.abs(degree));
        }

        FileUtils.deleteFile(dirFile);
        //保存该图
        ImageUtils.saveBitmap(thumbbitmap, dirFile, 70);
        //把原图删除
        FileUtils.deleteFile(srcPath);

        // The source file has already been deleted, and success carries no JSON.
        bitmapListener.onSuccess(null);
    }
}
