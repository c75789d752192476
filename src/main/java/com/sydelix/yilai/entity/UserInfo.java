/*
 * Wrapper holding a single User under the userinfo field.
 */
package com.sydelix.yilai.entity;

public class UserInfo {
    public User userinfo;
}
