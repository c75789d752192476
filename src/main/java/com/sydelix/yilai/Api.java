/*
 * Declares the REST endpoints the app calls; Retrofit builds the implementation, which
 * MainActivity reaches through YilaiClient.getApi(). Each method is asynchronous: it returns void
 * and hands the parsed response to the Callback's success, or the error to its failure. GET
 * methods send their arguments as query parameters, the form-encoded POSTs as form fields, and
 * uploadImage as a multipart body with the image file and the account id as parts.
 */
package com.sydelix.yilai;

import com.sydelix.yilai.entity.AccountRegResp;
import com.sydelix.yilai.entity.BaseResp;
import com.sydelix.yilai.entity.MyOrderResp;
import com.sydelix.yilai.entity.OrdersResp;
import com.sydelix.yilai.entity.UploadResp;
import com.sydelix.yilai.entity.UserInfoResp;
import com.sydelix.yilai.entity.UserResp;
import com.sydelix.yilai.entity.WelcomeMsgResp;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * getOrders and getMyOrders call the same path; the second also sends pageid and pageNO, filled
 * from pageIndex and pageSize, and parses into MyOrderResp. threeregister and inserthreeregister
 * both send appid, appkey and an int type; the second adds a phone and returns a UserResp.
 */
public interface Api {
    //个人信息
    @GET("/api/info/getInfo")
    void getUserInfo(@Query("accountId") String accountId,Callback<UserInfoResp> cb);
    //头像接口
    @Multipart
    @POST("/api/info/uploadeImage")
    void uploadImage(@Part("imageFile") TypedFile file,
                     @Part("accountId") String accountId,
                     Callback<UploadResp> cb);

    //订单列表
    @GET("/api/order/getOrders")
    void getOrders(@Query("accountId") String accountId, Callback<OrdersResp> cb);
    // 所有订单
    @GET("/api/order/getOrders")
    void getMyOrders( @Query("accountId") String accountId, @Query("pageid") int pageIndex, @Query("pageNO") int pageSize, Callback<MyOrderResp> cb);

    // 查询登录手机号是否注册过
    @FormUrlEncoded
    @POST("/api/info/isAccountReg")
    void isAccountReg(@Field("phone") String phone, Callback<AccountRegResp> cb);

    // 提交第三方登录的的 ID
    @FormUrlEncoded
    @POST("/api/user/threeregister")
    void threeregister(@Field("appid") String appid,@Field("appkey") String appkey,@Field("type") int type, Callback<BaseResp> cb);

    // 提交第三方登录的手机号
    @FormUrlEncoded
    @POST("/api/user/inserthreeregister")
    void inserthreeregister(@Field("phone") String phone,@Field("appid") String appid,@Field("appkey") String appkey,@Field("type") int type, Callback<UserResp> cb);

    // 获取欢迎词
    @GET("/api/info/welcomeMsg")
    void getWelcomeMsg(Callback<WelcomeMsgResp> cb);


}
