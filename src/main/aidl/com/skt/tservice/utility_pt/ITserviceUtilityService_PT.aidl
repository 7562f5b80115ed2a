package com.skt.tservice.utility_pt;

interface ITserviceUtilityService_PT {
	int appEnable(String enablePackageName);
	int appDisable(String disablePackageName);
	boolean enableIMS(String hostName);
}
