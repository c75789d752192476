/*
 * Response carrying one User directly in data, unlike UserResp.
 */
package com.sydelix.yilai.entity;

public class UserInfoResp extends BaseResp {
    public User data;//登录信息
}
