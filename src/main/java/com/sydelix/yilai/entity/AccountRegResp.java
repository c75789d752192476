/*
 * Response that adds a boolean data flag to the base message and code.
 */
package com.sydelix.yilai.entity;

public class AccountRegResp extends BaseResp {
    public boolean data;//是否成功的状态值
}
