package com.dalteto.zhdc_mobile.widget.photoAlbum.model;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class Photo implements Serializable {
    /**本地路径*/
    public String path;

    public Photo(String path) {
        this.path = path;
    }
}
