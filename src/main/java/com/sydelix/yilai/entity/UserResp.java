/*
 * Response whose data wraps the User inside a UserInfo object.
 */
package com.sydelix.yilai.entity;

public class UserResp extends BaseResp {
    public UserInfo data;

}
