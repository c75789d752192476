/*
 * Constant merchant values used for payment signing: partner number, RSA private key, the payment
 * provider's RSA public key and an MD5 key, all static strings.
 */
package com.zenbevio.pay.utils;

public class PartnerConfig {

	/**
	 * 合作伙伴商户号。
	 */
	public final static String PARTNER = "YOUR_PARTNER_ID";

	/**
	 * RSA商户签名使用的私钥内容。
	 */
	public final static String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	/**
	 * 易联公钥
	 */
	public final static String RSA_YT_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCSS/DiwdCf/aZsxxcacDnooGph3d2JOj5GXWi+q3gznZauZjkNP8SKl3J2liP0O6rU/Y/29+IUe+GTMhMOFJuZm1htAtKiu5ekW0GlBMWxf4FPkYlQkPE0FtaoMP3gYfh+OwI+fIRrpW3ySn3mScnc6Z700nU/VYrRkfcSCbSnRwIDAQAB";

	public final static String MD5_KEY = "YOUR_MD5_KEY";
}
