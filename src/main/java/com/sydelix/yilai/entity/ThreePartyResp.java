/*
 * Third-party login response wrapping a UserInfo; its toString prints only data, not message or
 * code.
 */
package com.sydelix.yilai.entity;

/**
 * 第三方登录返回实体
 */

public class ThreePartyResp extends BaseResp{
    public UserInfo data;

    @Override
    public String toString() {
        return "ThreePartyResp{" +
                "data=" + data +
                '}';
    }
}
