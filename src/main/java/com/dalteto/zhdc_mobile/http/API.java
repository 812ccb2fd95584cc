/*
 * Declares the backend endpoints as Retrofit methods, each returning an RxJava Observable of the
 * raw ResponseBody, so callers parse and check the payload themselves. Paths are relative and
 * resolve against whatever base URL the Retrofit instance holds when the interface is created, for
 * example through ApiClient.createService. Most calls scope their data by the SystemCode query
 * parameter, and many also by EnterpriseCode. Headers are not declared here; they come from the
 * client's interceptor.
 */
package com.dalteto.zhdc_mobile.http;

import com.dalteto.zhdc_mobile.entity.RequestLoginModel;
import com.dalteto.zhdc_mobile.entity.SSOLinkParam;
import com.dalteto.zhdc_mobile.entity.UserEvent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit builds the implementation at runtime, and a null query argument leaves that parameter
 * out of the URL. Under the JSON interceptor in ApiClient, login and getAppurl go out without an
 * Authorization header because their paths contain "login" or "getAppurl". Every other call,
 * refreshToken included, carries "Bearer " plus the current app token. reportLog takes an untyped
 * List, so its body is serialized from whatever elements it holds.
 */
public interface API {
    //获取用户信息
    @GET("getUserInfo")
    Observable<ResponseBody> getUserInfo(@Query("EnterpriseCode") String enterpriseCode,
                                         @Query("SystemCode") String moduleCode);

    //查询最新公告
    @GET("getAppNotice")
    Observable<ResponseBody> getNoticeBoard(@Query("EnterpriseCode") String enterpriseCode,
                                            @Query("SystemCode") String systemCode);

    //获取菜单列表
    @GET("getMenuList")
    Observable<ResponseBody> getMenuList(@Query("EnterpriseCode") String enterpriseCode,
                                         @Query("SystemCode") String systemCode);

    //查询全区系统版本信息
    @GET("getVersion")
    Observable<ResponseBody> getVersion(@Query("SystemCode") String systemCode);

    //获取项目列表
    @GET("getProjectList")
    Observable<ResponseBody> getCompanyProject(@Query("EnterpriseCode") String enterpriseCode,
                                               @Query("SystemCode") String systemCode);

    //获取子系统应用地址
    @GET("getAppurl")
    Observable<ResponseBody> getAppUrl(@Query("SystemCode") String systemCode);

    //登录
    @POST("login")
    Observable<ResponseBody> login(@Body RequestLoginModel model);

    //刷新token
    @GET("RefreshToken")
    Observable<ResponseBody> refreshToken(@Query("refreshToken") String refreshToken);

    //创建SSO链接
    @POST("ssolink")
    Observable<ResponseBody> createSSOLink(@Body SSOLinkParam param);

    //注销
    @DELETE("signout")
    Observable<ResponseBody> logout();

    //获取用户事件规则
    @GET("getUserEventRule")
    Observable<ResponseBody> getUserEventRule(@Query("SystemCode") String systemCode);
    //检查更新
    @GET("compareAppVersion")
    Observable<ResponseBody> checkUpdate(@Query("AppVersion") String version,
                                         @Query("BundleID") String bundleId,
                                         @Query("Type") String type);

    //用户日志上报
    @POST("app/log")
    Observable<ResponseBody> reportLog(@Body List list);

    //查询包中的版本号
    @GET("checkAppPackageUpdate")
    Observable<ResponseBody> getPackageVersion(@Query("AppId") String appId);

    //上报用户触点事件
    @POST("reportUserEvent")
    Observable<ResponseBody> reportUserEvent(@Body List<UserEvent> userEvents);
}
