package org.apache.cordova.uploadpicture;

/**
 * 照片上传参数对象
 */
public class UploadPhotoInfo {
    /**本地路径*/
    public String path;
    /**存储路径名称*/
    public String name;
}
