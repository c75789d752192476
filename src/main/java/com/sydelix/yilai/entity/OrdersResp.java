/*
 * Response carrying a list of orders in data alongside message and code.
 */
package com.sydelix.yilai.entity;

import java.util.List;

public class OrdersResp extends BaseResp {
    public List<Order> data;//订单内容集合
}
