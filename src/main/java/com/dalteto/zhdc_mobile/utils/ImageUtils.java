/*
 * Bitmap helpers for photos. decodeThumbnail samples large files down before cropping,
 * readPictureDegree and rotateBitmap turn the EXIF orientation into an upright image, and
 * saveBitmap and compressBitmap write JPEG output after FileUtils has created the parent
 * directory.
 */
package com.dalteto.zhdc_mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片解码、旋转与保存
 */
public class ImageUtils {

    /** 按目标大小采样解码，再居中裁成 width x height 的缩略图；解码失败返回 null */
    public static Bitmap decodeThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth/outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved image still covers the target. For example,
        // 4000x3000 for 200x200 goes 2, 4, then 8 (500x375), and stops because 16 would give a
        // height of 187, which is below 200.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the intermediate sampled bitmap once
        // the crop is made.
        return bitmap == null ? null
                : ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** 照片 EXIF 中记录的旋转角度（0/90/180/270） */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations fall through to default and report 0, as does a
            // file without the tag.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getPhotoDegree(String path) { return readPictureDegree(path); }

    /** 顺时针旋转 degree 度，返回新图 */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Any multiple of 360, including 0 and negative ones, returns the same instance instead of
        // a copy.
        if (bitmap == null || degree % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // filter true smooths the rotated pixels. The input bitmap is not recycled here, so the
        // caller still owns it.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 以 JPEG 质量 quality 保存到 file（含上级目录） */
    public static boolean saveBitmap(Bitmap bitmap, File file, int quality) {
        if (bitmap == null || !FileUtils.createOrExistsDir(file.getParentFile())) return false;
        try (OutputStream out = new FileOutputStream(file)) {
            // compress signals encoding failure by returning false; quality is on the JPEG 0–100
            // scale.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 质量压缩后写入 file，成功返回 file，失败返回 null */
    public static File compressBitmap(Bitmap bitmap, File file, int quality) {
        return saveBitmap(bitmap, file, quality) ? file : null;
    }
}
