/*
 * Numeric result codes reported by the SDK, each constant bound to a fixed int that the
 * constructor stores and value() returns. Codes are banded by their leading digits: 10xx to 17xx
 * for health, user, certificate, ticket, SMS, EMM, hardware binding and two-factor checks, and
 * 20xx to 22xx for connecting, auth setup and layer 3 VPN. 30xx to 32xx cover password change,
 * logout, forwarding and memory, 4001 other errors, and 50xx IP allocation. Compare or store the
 * int, not the constant's ordinal.
 */
package com.garsadex.sdk.base;

public enum SFErrorCode {
	/**
	 * Holds 1000, the lowest value here, while its ordinal is 0. Every value is at least 1000 and
	 * every ordinal stays below 100, so ordinal() never equals value() for any constant.
	 */
	SF_ERROR_CODE_NONE(1000),
	/*--------------health code-----------------*/
	SF_ERROR_SERVER_BUSY(1001),
    SF_ERROR_TIME_DENY(1002),
    SF_ERROR_AUTH_TYPE_DISABLE(1003),
    SF_ERROR_NOT_SAME_USER(1004),
    SF_ERROR_AUTH_COMBINATION_INVALID(1005),
    SF_ERROR_LICENSED_USER_LIMIT(1006),
    SF_ERROR_GROUP_USER_LIMIT(1007),//所在用户组最大用户数已满
    SF_ERROR_ACCOUNT_LOCKED(1008),
    SF_ERROR_IP_LOCKED(1009),
    SF_ERROR_IP_NEED_WORD_VERIFICATION(1010),


	/*-------------user code---------------*/
	SF_ERROR_PASSWOR_INVALID(1101),
    SF_ERROR_USER_EXPIRE(1102),//用户已过期
    SF_ERROR_USER_DISABLE(1103),//用户被禁用
    SF_ERROR_USER_TIMEOUT(1104),
    SF_ERROR_CHARACTERS_INCORRECT(1105),
    SF_ERROR_USER_NEED_WORD_VERIFICATION(1106),
    
	
	/*--------------certificate problem code-----------*/
	SF_ERROR_CERTIFICATE_INVALID(1201),//证书无效
    SF_ERROR_CERTIFICATE_AUTH_DISABLE(1202),
    SF_ERROR_CERTIFICATE_REVOKED(1203),//证书被吊销
    SF_ERROR_CERTIFICATE_CODE_ERR(1204),
    SF_ERROR_CERTIFICATE_SIGN_INVALID(1205),
    SF_ERROR_CERTIFICATE_NOT_EFFECT(1206),
    SF_ERROR_CERTIFICATE_EXPIRE(1207),//证书过期
    
    /*--------------token ticket code-----------------*/
    SF_ERROR_TICKET_MOBID_INVALID(1301),
    SF_ERROR_TICKET_CODEID_INVALID(1302),
    SF_ERROR_TICKET_PASS_CLOSE(1303),
    SF_ERROR_TICKET_UNKOWN(1304),

    
    /*----------sms string health code--------------*/
    SF_ERROR_SEND_SMS_MESSAGE(1401),
    SF_ERROR_SMS_PASSWORD_INVALID(1402),
    SF_ERROR_NOT_SET_PHONE_NUMBER(1403),
    SF_ERROR_PHONE_NUMBER_INCORRECT(1404),


    /*----------emm string health code--------------*/
    SF_ERROR_EMM_NOT_AUTHORZATION(1501),
    SF_ERROR_EMM_DEVICE_LIMIT(1502),//电脑绑定数达到最大
    SF_ERROR_EMM_DEVICE_FROZEN(1503),//电脑被冻结
    SF_ERROR_EMM_FAILED(1504),//未细分的错误


    /*---------- hardware binding verify health code--------------*/
    SF_ERROR_HID_VERIFY_FAILED(1601),
    SF_ERROR_HID_EXIST_NOTPASSED(1602),
    SF_ERROR_HID_INVALID(1603),
    SF_ERROR_HID_LIMIT(1604),
    SF_ERROR_HID_UPDATE_FAILED(1605),
    SF_ERROR_HID_GROUP_LIMIT(1606),//用户组设备数限制
    SF_ERROR_HID_SN_LIMIT(1607),
    SF_ERROR_HID_FAILED(1608),
    SF_ERROR_HID_SUBMIT_FAILED(1609),

    /*----------two_factor_auth code--------------*/
    SF_ERROR_NO_EXTERNAL_SERVER(1701),//外部服务器不可用
    SF_ERROR_TOKEN_PASSWORD_INCORRECT(1702),//TOKEN密码错误
    SF_ERROR_CHALLENGE_FAILED(1703),
    SF_ERROR_CHALLENGE_TIMEOUT(1704),

    /*------------connecting problem code---------------*/
    SF_ERROR_CONNECT_VPN_FAILED(2001),
    SF_ERROR_URL_INVALID(2002),//url无效
    SF_ERROR_DOMAN_RESOLVE_FAILED(2003),
    SF_ERROR_CRACKED_PHONE(2004),//手机已破解
    SF_ERROR_SELECT_LINE_FAILED(2005),//多线路选择出错
    SF_ERROR_NET_INVALID(2006),
    SF_ERROR_ADDRESS_FORMAT(2007),//地址格式错误
    SF_ERROR_CONN_TIMEOUT(2008),
    /*-----------auth   strings  code-------------*/
    SF_ERROR_AUTH_PARAM_EMPTY(2101),
    SF_ERROR_AUTH_TYPE_INVALID(2102),
    SF_ERROR_CERTIFICATE_NOT_EXIST(2103),
    SF_ERROR_CERTIFICATE_TYPE_ERROR(2104),
    SF_ERROR_TICKET_AUTH_DISABLE(2105),
    SF_ERROR_BUILD_REQUEST(2106),
    SF_ERROR_SESSION_INVALID(2107),
    SF_ERROR_AUTH_TYPE_UNSPPORT(2108),
    SF_ERROR_STATUS_ERROR(2109),
    SF_ERROR_HID_GET_ERROR(2110),
    SF_ERROR_AUTH_INIT_ERROR(2111),

  /*-----------layer 3 VPN------------------------*/
    SF_ERROR_START_L3VPN_FAILED(2201),//启动3层VPN失败

    /*--------------chpwd code---------------------*/
    SF_ERROR_CHPWD_TIMEOUT(3001),
    SF_ERROR_CHPWD_NO_PERMISSION(3002),

    SF_ERROR_CHPWD_GETINFO_FAIL(3003),

    SF_ERROR_CHPWD_WRONG_PWD(3004),

    SF_ERROR_CHPWD_SAFE_POLICY(3005),

    SF_ERROR_CHPWD_FAILED(3006),

    SF_ERROR_VPN_NOT_LOGIN(3007),

    SF_ERROR_NEW_PASSWORD_SAME_AS_OLD(3008),

    /*------------auth error code---------------------*/
    SF_AUTH_ERROR_ALREADY_LOGOUT(3021),


    /*-----------forward error code-----------------*/
    SF_ERROR_FORWARD_FAILED(3101),

    /*---------------memory alloc/free code-----------*/
    SF_ERROR_OUT_OF_MEMORY(3201),


    /*------------------other unkown code-----------------*/
    SF_ERROR_OTHER_ERROR(4001),

    /*--------------alloc ip error code---------------*/
    SF_ERROR_IP(5001),
    /**
     * No constant carries 5002, 5003 or 5004; the IP band goes from 5001 straight to 5005.
     */
    SF_ERROR_IP_CONFLIC(5005),
    SF_ERROR_IP_SHORTAGE(5006),
    SF_ERROR_IP_KICK(5007),
    SF_ERROR_IP_OTHER(5008),
    SF_ERROR_IP_QUIT(5009),
    SF_ERROR_IP_RECV(5010),
    SF_ERROR_IP_RESET(5011),
    SF_ERROR_IP_RECONNECT(5012),

    /**
     * This semicolon ends the constant list and must stay before the field and constructor below.
     */
    ;

	/**
	 * The constructor replaces this for every constant, so the initial 0 is never what a constant
	 * reports.
	 */
	public int value = 0;

	private SFErrorCode(int value) {
		this.value = value;
	}

    /**
     * Returns the same int as the public field. No method here maps an int back to a constant, so
     * finding one means scanning values() and comparing value().
     */
    public int value() {
        return this.value;
    }

}
