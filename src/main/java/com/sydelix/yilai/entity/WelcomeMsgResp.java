/*
 * Response carrying welcome messages as a list of strings.
 */
package com.sydelix.yilai.entity;

import java.util.List;

/**
 * 欢迎语实体
 */

public class WelcomeMsgResp extends BaseResp {
    public List<String> data;//集合数据
}
