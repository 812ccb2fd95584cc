/*
 * Plain holder for one to-do message, with every value kept as a String, including the dates and
 * the modify flag. Fields are public and are set directly.
 */
package com.dalteto.zhdc_mobile.entity;

public class TodoMessage {

    /***
     * 消息id
     */
    public String MessageID;
    /***
     * 应用id
     */
    public String AppID;
    /***
     * 发送日期
     */
    public String Senddatetime;
    /***
     * 消息标题
     */
    public String Title;
    /***
     * 消息描述
     */
    public String Desc;
    /***
     * 消息子标题
     */
    public String Subscript;
    /***
     * 消息是否有更新
     */
    public String IsModify;
    /***
     * 消息更新日期
     */
    public String Modifydatetime;

    /***
     * 消息URL/类名
     */
    public String Url;
    /***
     * 请求Data URL 数据地址
     */
    public String DataUrl;
    /***
     * 消息类型
     */
    public String MessageType;
    /***
     * 消息所对应的操作
     */
    public String Status;
    /***
     * 消息所对应的签名密钥
     */
    public String ThirdPartyKey;
    /***
     * 消息关联文件url
     */
    public String FileUrl;
    /***
     * 消息列表类型，用于消息查看后显示到那个列表
     */
    public String MessageTableType;

    /**
     * This is the only constructor, so every field starts as null.
     */
    public TodoMessage() {
    }

}
