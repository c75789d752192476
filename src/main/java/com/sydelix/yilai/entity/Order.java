/*
 * Order record that travels between Android components as a Parcelable. writeToParcel flattens
 * every field in a fixed sequence, and the Parcel constructor reads them back in that same
 * sequence. CREATOR lets the framework call that constructor or allocate arrays. Prices,
 * quantities and ids are strings, while status, type, pay type and mark are ints and the creation
 * time is a long.
 */
package com.sydelix.yilai.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单实体
 */

public class Order implements Parcelable {
    public String share_url;
    public int mark;//标志成功后怎么处理
    public String orderId;//订单id
    public String orderContent;//订单内容
    public String goodsServiceType;//商品服务类型
    public String orderAddress;//订单地址
    public String orderPhone;//订单手机号
    public String orderNum;//订单购买数量
    public String accountid;//买家编号
    public String shopId;//商店id
    public String shopName;//商店名
    public String goodsPrice;//商品价格
    public String goodsId;//商品id
    public String orderValue;//订单验证码
    public int orderPayStatus;//订单支付状态
    public String orderTotalPrice;//订单总价
    public int orderStatus;//订单状态
    public int orderType;//订单类型
    /**
     * Written with writeLong and read with readLong; changing it to int in only one place would
     * misalign every later field.
     */
    public long orderDate;//订单创建时间
    public int orderPayType;//订单支付方式
    public String orderConfirmTime;//确认时间
    public String orderRemake;//订单备注
    public String picUrl;//商品图片

    public String goodsIdNumPairs;//商品id和数量组成的字符串
    public String businessLogogram;//商铺店标
    public String chanel;//渠道支付
    public String orderPipelineNum;//第三方交易号


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence is the format, so the constructor below must read the same types in
        // the same positions. For example, mark is the second value: it is written by writeInt
        // here and read by readInt as the second read there. A new field must be inserted at the
        // same place in both methods.
        dest.writeString(this.share_url);
        dest.writeInt(this.mark);
        dest.writeString(this.orderId);
        dest.writeString(this.orderContent);
        dest.writeString(this.goodsServiceType);
        dest.writeString(this.orderAddress);
        dest.writeString(this.orderPhone);
        dest.writeString(this.orderNum);
        dest.writeString(this.accountid);
        dest.writeString(this.shopId);
        dest.writeString(this.shopName);
        dest.writeString(this.goodsPrice);
        dest.writeString(this.goodsId);
        dest.writeString(this.orderValue);
        dest.writeInt(this.orderPayStatus);
        dest.writeString(this.orderTotalPrice);
        dest.writeInt(this.orderStatus);
        dest.writeInt(this.orderType);
        dest.writeLong(this.orderDate);
        dest.writeInt(this.orderPayType);
        dest.writeString(this.orderConfirmTime);
        dest.writeString(this.orderRemake);
        dest.writeString(this.picUrl);
        dest.writeString(this.goodsIdNumPairs);
        dest.writeString(this.businessLogogram);
        dest.writeString(this.chanel);
        dest.writeString(this.orderPipelineNum);
    }

    /**
     * Leaves strings null and numbers zero until the fields are filled in.
     */
    public Order() {
    }

    /**
     * Mirrors writeToParcel step for step; a null string written there comes back as null here.
     */
    protected Order(Parcel in) {
        this.share_url = in.readString();
        this.mark = in.readInt();
        this.orderId = in.readString();
        this.orderContent = in.readString();
        this.goodsServiceType = in.readString();
        this.orderAddress = in.readString();
        this.orderPhone = in.readString();
        this.orderNum = in.readString();
        this.accountid = in.readString();
        this.shopId = in.readString();
        this.shopName = in.readString();
        this.goodsPrice = in.readString();
        this.goodsId = in.readString();
        this.orderValue = in.readString();
        this.orderPayStatus = in.readInt();
        this.orderTotalPrice = in.readString();
        this.orderStatus = in.readInt();
        this.orderType = in.readInt();
        this.orderDate = in.readLong();
        this.orderPayType = in.readInt();
        this.orderConfirmTime = in.readString();
        this.orderRemake = in.readString();
        this.picUrl = in.readString();
        this.goodsIdNumPairs = in.readString();
        this.businessLogogram = in.readString();
        this.chanel = in.readString();
        this.orderPipelineNum = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild orders; newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
