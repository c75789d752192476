package com.sydelix.yilai.entity;

/**
 * This is a plain field holder. Every value, including card number and validity, is kept as a
 * String.
 */
public class BankCard {

    public String accountId;
    public String bandType;//银行类型
    public String bankBindPhone;//银行预留手机号
    public String bankName;//银行名
    public String bindBankCardId;//银行卡id
    public String bindTime;//银行绑定时间（完整格式）
    public String cardNum;//银行卡号
    public String cardPsw;//密码
    public String cardType;//银行类型：借记，储存微信，储存支付宝
    public String idCard;//身份证
    public String userName;//姓名
    public String validity;//有效期

}
