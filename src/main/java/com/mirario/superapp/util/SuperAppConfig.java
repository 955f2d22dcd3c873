/*
 * Holds app-wide settings as mutable public static fields: server base URLs, local storage keys,
 * login and account-recovery switches, and two JSON objects filled by the static initializer, one
 * of home-page layout flags and one of safe-area insets. No field is final, so any code can
 * overwrite a value at run time and every later reader sees the change.
 */
package com.mirario.superapp.util;

import com.alibaba.fastjson.JSONObject;

public class SuperAppConfig {
    public static String APP_SYSTEM_TYPE = "ANDROID";
    public static String LoginBaseURL=""; // 登录验证的项目URL
    public static String BaseMiniUrl=""; //工作流的项目URL
   public  static String AppBaseUrl="";//移动端的项目URL

    public static String FORMSLD = "";//第三方服务平台的项目URL

    public static String PersonalBaseUrl=""; //个人中心的项目URL

    public static String PortalBaseUrl = ""; //门户的项目URL

    public static String RobotTitle = "";

    public static String HOME_WGT_ID="";// 首页wgt包的ID

    /**
     * This is the four-letter word "null", not Java null, so a null check does not treat it as
     * unset; WX_APP_ID and the BAIDU keys work the same way.
     */
    public static String licenseID = "null";//离线语音的licenseID
    public static String licenseFileName = "null";//离线语音的license文件名

    /**
     * USER_TOKEN and USER_NAME are lookup keys, while the matching _VALUE fields hold the values
     * themselves in memory.
     */
    public static String USER_TOKEN = "userToken"; //存在本地的userToken的key
    public static String USER_TOKEN_VALUE= ""; //存在本地的userToken的值
    public static String USER_NAME_VALUE= ""; //存在本地的userName的值
    public static String USER_NAME = "userName"; //存在本地的userName的key

    public static String TOKEN_TRANS_TYPE = "tokenTransType";

    public static String GROUP_ID = "groupId";

    public static String PAY_TYPE = "pay_type";

    public static String  PAY_VALUE = "pay_value";

    public static String PAY_ACCOUNT = "pay_account";

    /**
     * Values have mixed types: the row counts and show/hide flags are strings and
     * enableCloseRecommendService is a Boolean, so readers must use the matching typed getter.
     */
    public static JSONObject appConfig = new JSONObject();
    public static JSONObject safeArea = new JSONObject();
    static {
        // Row counts are stored as the string "2", not as an integer.
        appConfig.put("rowCount_zjsx","2");
        appConfig.put("rowCount_jqsy","2");
        appConfig.put("rowCount_syfy","2");
        appConfig.put("rowCount_sygg","2");

        appConfig.put("robot","show");
        appConfig.put("robotEngine","weex");
        appConfig.put("banner","show");
        appConfig.put("notice","show");
        appConfig.put("todayClass","show");
        appConfig.put("hotClass","hide");
        appConfig.put("recommendNews","show");// 推荐显示
        appConfig.put("tabbarStudy","hide");  // 资源（学习）隐藏
        appConfig.put("tabbarTask","show");    // 任务显示

        appConfig.put("enableCloseRecommendService",false);
        appConfig.put("aboutPageContent","示例智慧校园");
        appConfig.put("aboutPageCopyRight","示例大学");
        appConfig.put("aboutPageLogoSrc","res://com.mirario.zjtu/2131231185");
        // Insets are stored as Integers, unlike the string values in appConfig.
        safeArea.put("top",25);//默认25
        safeArea.put("left",0);
        safeArea.put("bottom",0);
        safeArea.put("right",0);
    }

    public static  String WX_APP_ID = "null"; //微信的app_id
    public static  String NONCE = "";//随机数，可以为空
    public static  String BAIDU_API_KEY = "null";
    public static  String BAIDU_SECRET_KEY = "null";
    public static String UM_APP_KEY = "";

    // 首页背景
    public static String backgroundType = "image";//背景类型。

    public static boolean openFaceLogin = false; // 人脸识别
    public static boolean openQQLogin = false; // QQ登录开关
    public static boolean openAlipayLogin = false; // 支付宝校验登录
    public static boolean openWechatLogin = false;// 微信登录
    /**
     * Of the login switches, only phone login is on by default.
     */
    public static boolean phoneLogon =true;// 手机登录
    public static boolean activeAccountAilpayVerity = false;// 激活账号绑定支付宝
    public static boolean activeAccountPreVerity = false;// 激活账号需要预留验证
    public static boolean activeAccountFaceVerity = false;// 激活账号人脸验证

    public static boolean forgetEmailVerity = false;// 忘记密码通过邮箱找回密码
    public static boolean forgetFaceVerity = false;// 忘记密码通过人脸找回密码
    /**
     * Phone number is the only password-recovery route enabled by default.
     */
    public static boolean forgetPhoneVerity =true;// 忘记密码通过手机号找回密码

    public static boolean activeAccountInfoName =false;// 激活账号需要返回 orgName/job_title
    public static boolean openActiveAccount =true;// 开启激活账号
    public static boolean openForgetPwd =true;// 开启忘记密码

    public static String accountRules="";//账号规则

    /**
     * A storage key name, not a version number.
     */
    public static String VERSION_CODE_LAST="version_code";


    public static String ACCOUNTS_LIST = "account_list";//用于存账号列表的key。

    /**
     * Kept as text rather than as a JSONObject, so readers must parse it.
     */
    public static String DEEPLINK_JSONOBJECT_STRING = "";

}
