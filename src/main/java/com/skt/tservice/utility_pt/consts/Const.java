package com.skt.tservice.utility_pt.consts;

/**
 * ex.) appEnable, appDisable, enableIMS
 * @: appEnable 상수
 * @: appDisable 상수
 * @: enableIMS 상수
 */
public class Const {
	public static final String APITYPE_APP_ENABLE 	= "1";
	public static final String APITYPE_APP_DISABLE 	= "2";
	public static final String APITYPE_ENABLE_IMS 	= "3";
}
