package org.apache.cordova.uploadpicture;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 打包上传任务：业务数据（data.json）与每张图片（按名称）压缩进一个zip
 */
public class ZipUploadPackage {

    /**业务数据在包内的文件名*/
    public static final String DATA_ENTRY = "data.json";

    private static final ZipUploadPackage INSTANCE = new ZipUploadPackage();

    public static ZipUploadPackage getInstance() {
        return INSTANCE;
    }

    /**
     * @param bizData 业务数据
     * @param photos  图片（path 本地路径，name 包内名称）
     * @param zipName zip文件名
     * @param outDir  输出目录（以"/"结尾）
     * @return 是否打包成功；失败时不留下半成品
     */
    public boolean zipPackage(JSONObject bizData, List<UploadPhotoInfo> photos, String zipName, String outDir) {
        File dir = new File(outDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File zipFile = new File(dir, zipName);
        boolean ok = false;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            out.putNextEntry(new ZipEntry(DATA_ENTRY));
            out.write(bizData.toString().getBytes("UTF-8"));
            out.closeEntry();
            if (photos != null) {
                byte[] buffer = new byte[8192];
                for (UploadPhotoInfo photo : photos) {
                    out.putNextEntry(new ZipEntry(photo.name));
                    try (InputStream in = new FileInputStream(photo.path)) {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    out.closeEntry();
                }
            }
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!ok) {
            zipFile.delete();
        }
        return ok;
    }
}
