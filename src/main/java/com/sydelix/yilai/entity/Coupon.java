/*
 * Plain data holder for one coupon.
 */
package com.sydelix.yilai.entity;

public class Coupon {

    public String coupon_id;
    public String account_coupon_id;
    public String shop_id;
    public String photo;
    public double face_value;//面值
    /**
     * startTime and endTime are epoch milliseconds.
     */
    public long startTime;//开始时间（毫秒）
    public long endTime;//结束时间（毫秒）
    public double usage_conditions;//满多少可用
    public int origin;

}
