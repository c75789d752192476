/*
 * Response whose data field holds a list of Order entries.
 */
package com.sydelix.yilai.entity;

import java.util.List;

public class MyOrderResp extends BaseResp {
    public List<Order> data;//数据集合
}
