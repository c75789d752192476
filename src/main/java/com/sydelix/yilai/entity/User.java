package com.sydelix.yilai.entity;

/**
 * Only icount and userType are ints. Every other field, including age, is a String.
 */
public class User {
    public String accountId;//用户id
    public String age;//年龄
    public String alipayid;//阿里支付宝id
    public String alipaykey;//阿里支付宝key
    public String companyAddress;//公司地址
    public String createTime;//格式化后的时间
    public String email;//邮箱
    public String homeAddress;//家庭地址
    public int icount;//裕丰币数量
    public String idCard;//身份证号
    public String levedl;//等级
    public String nickName;//昵称
    public String password;//密码
    public String payPassword;//支付密码
    public String phone;//手机号
    public String photo;//头像
    public String qqappid;//qq appid
    public String qqappkey;//qq appkey
    public String sex;//性别
    public String userName;//真实姓名
    public int userType;//用户类型
    public String wecahtid;//微信id
    public String wecahtkey;//微信key


}
