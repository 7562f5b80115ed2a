package com.skt.tservice.utility_pt.provider.data;

/**
 * One row of the T service auth app list, its values as stored (encrypted)
 */
public class AuthAppInfo {
	
	private final String mPackageName;
	private final String mPermitApiList;
	
	public AuthAppInfo(String packageName, String permitApiList) {
		mPackageName = packageName;
		mPermitApiList = permitApiList;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	public String getPermitApiList() {
		return mPermitApiList;
	}
}
