/*
 * Holds app-wide constants: server base addresses, payment placeholders, the preference keys under
 * which profile and login state are kept, chat list item ids and message attributes, and the text
 * used for sharing. Base addresses come from JVM system properties when set and from built-in
 * defaults otherwise. Every field except isIntentChat is final; that one is a mutable static flag
 * shared by any code that reads or sets it.
 */
package com.sydelix.yilai;

public class Constant {
    public static boolean isIntentChat = false;
    /**
     * API_URL and API_URL_LOAD read the same property with the same default, so they always hold
     * equal values and one override changes both.
     */
    public static final String API_URL = System.getProperty("yilai.api.url", "http://203.0.113.10");
    //图片加载URL
    public static final String API_URL_LOAD = System.getProperty("yilai.api.url", "http://203.0.113.10");
    /**
     * Only a port suffix, to be appended to a base address.
     */
    public static final String API_URL_DK = ":8080";
    public static final String API_SEND =  System.getProperty("yilai.waiter.url", "http://203.0.113.10:8080/WaiterSystem");
    /**
     * Has its own property, so the card lookup address can be overridden apart from the API base.
     */
    public static final String BANK_BIN_URL = System.getProperty("yilai.bin.url", "https://zenbevio.com.cn/traderapi/bankcardquery.htm");
    // 微信开放平台审核通过的应用APPID
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    // 微信支付商户号
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";

    // 微信secret
    public static final String API_KEY = "YOUR_WECHAT_API_KEY";

    public static final String ORDER_ID_ARRAY = "orderIDArray";

    public static final String IDCARD_COOKIE = "idCard";
    /**
     * Keys into the default shared preferences; MainActivity reads the account id with the literal
     * "accountId", which matches ID_COOKIE, so renaming either one breaks that lookup.
     */
    public static final String ID_COOKIE = "accountId";
    public static final String USERNAME_COOKIE = "userName";
    public static final String PASSWORD_COOKIE = "password";
    public static final String PAYPASSWORD_COOKIE = "payPassword";
    public static final String EMAIL_COOKIE = "email";
    public static final String PHONE_COOKIE = "phone";
    public static final String NICKNAME_COOKIE = "nickName";
    public static final String SEX_COOKIE = "sex";
    public static final String AGE_COOKIE = "age";
    public static final String COMPANYADDRESS_COOKIE = "companyAddress";
    public static final String HOMEADDRESS_COOKIE = "homeAddress";
    public static final String CREATETIME_COOKIE = "createTime";
    /**
     * Stored as a string; MainActivity parses it with Integer.parseInt and uses "1" when it is
     * absent, so only numeric text may be written under this key.
     */
    public static final String LEVEDL_COOKIE = "levedl";
    public static final String USERTYPE_COOKIE = "userType";
    /**
     * Receives the avatar address the server returns after a successful upload.
     */
    public static final String PHOTO_COOKIE = "photo";

    //共享优惠价用于页面跳转
    public static final String SP_USECOUPON="couponisy";


    /**
     * 环信相关
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";

    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    /**
     * SP_WELCOME_2 is the boolean flag that keeps the welcome dialog from showing after its first
     * time.
     */
    public static final String SP_WELCOME_1 = "SharePreference_welcome_1";
    public static final String SP_WELCOME_2 = "SharePreference_welcome_2";




    public static final String SP_LOGGEDIN_USERID = "SharePreference_Logged_In_UserID";
    public static final String SP_THIRD_PART_LOGIN_NUMBER = "SharePreference_third_party_login_number";
    public static final String SP_LOGGEDIN_USERNAME = "SharePreference_Logged_In_Username";
    public static final String SP_LOGGEDIN_PASSWORD = "SharePreference_Logged_In_Password";
    public static final String SP_LOGGEDIN_PAYMENTCODE = "SharePreference_Logged_Payment_Code";
    public static final String SP_PAY_PASSWORD = "SharePreference_Pay_Password";
    public static final String SP_IDENTIFICATION_NO = "SharePreference_identificationNo";
    public static final String SP_CARD_NUMBER = "SharePreference_card_number";
    private static final String TIPS = "请移步官方网站 ";
    private static final String END_TIPS = ", 查看相关说明.";
    /**
     * Both hints are built at class load as TIPS, then an address, then END_TIPS.
     */
    public static final String PERMISSION_URL = TIPS + "http://wiki.connect.qq.com/openapi权限申请" + END_TIPS;
    public static final String TENCENT_OPEN_URL = TIPS + "http://wiki.connect.qq.com/android_sdk使用说明" + END_TIPS;
    /**
     * Body, title, image and link for the share panel; the body ends with the same address that
     * SOCIAL_LINK holds.
     */
    public static final String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，"
            + "我们简化了社交平台的接入，为开发者提供坚实的基础服务："
            + "（一）支持各大主流社交平台，"
            + "（二）支持图片、文字、gif动图、音频、视频；"
            + "@好友，关注官方微博等功能"
            + "（三）提供详尽的后台用户社交行为分析。"
            + "http://www.umeng.com/social";
    public static final String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能";
    public static final String SOCIAL_IMAGE =
            "http://www.umeng.com/images/pic/banner_module_social.png";

    public static final String SOCIAL_LINK = "http://www.umeng.com/social";

    public static final String DESCRIPTOR = "com.umeng.share";
}
