/*
 * Runs a bound service that lets other apps enable or disable packages and route a host over the
 * mobile IMS network. Each binder call first resolves the caller's package from its process id,
 * then looks that package up in the authorized-app list read through TServiceAuthAppListAPI. The
 * call is carried out only if the caller's decrypted permit list contains the matching Const API
 * type. Permission checks and IMS setup run on the calling binder thread, so enableIMS can block
 * its caller for several seconds.
 */
package com.skt.tservice.utility_pt;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.skt.tservice.utility_pt.consts.Const;
import com.skt.tservice.utility_pt.provider.TServiceAuthAppListAPI;
import com.skt.tservice.utility_pt.provider.data.AuthAppInfo;
import com.skt.tservice.utility_pt.util.DecryptSDK;
import com.skt.tservice.utility_pt.util.LogUtils;
import com.skt.tservice.utility_pt.util.PackageUtil;
import com.skt.tservice.utility_pt.util.SQliteEncryt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * TService Utility 기능들을 외부에 제공하기 위한 서비스
 */
public class TserviceUtilityService extends Service {
	
	public static final String LOG_TAG = TserviceUtilityService.class.getSimpleName();
	
	/** Hidden ConnectivityManager network type of the mobile IMS network. */
	private static final int TYPE_MOBILE_IMS = 11;
	
	/** The IMS feature comes up asynchronously: poll its state this often, at most this many times. */
	private static final int IMS_WAIT_MS = 200;
	/**
	 * Together with IMS_WAIT_MS this caps the wait at 50 × 200 ms = 10 seconds, and that wait
	 * blocks the binder thread that is handling the call.
	 */
	private static final int IMS_WAIT_COUNT = 50;
	
	/**
	 * Every method follows the same order: identify the caller, check its permit list for one API
	 * type, then act. An unknown or unlisted caller is ignored without an exception.
	 */
	ITserviceUtilityService_PT.Stub mBinder = new ITserviceUtilityService_PT.Stub() {
		
		@Override
		public int appEnable(String enablePackageName) throws RemoteException {
			
			// Binder.getCallingPid reports the remote process only while this transaction is being
			// handled, so the caller has to be resolved here, before any other work.
			String strPackageName = getPackageNameByPID(getApplicationContext(), Binder.getCallingPid());
			LogUtils.d(LOG_TAG, "calling appEnable, Package name : " + strPackageName); 
			
			if(isCheckPermitApi(strPackageName, Const.APITYPE_APP_ENABLE)){
				PackageUtil.enablePackage(getApplicationContext(), enablePackageName);	
			}
			
			// Returns 0 whether or not the caller was permitted, so the result does not tell the
			// caller whether the package state changed.
			return 0;
		}
		
		@Override
		public int appDisable(String disablePackageName) throws RemoteException {
			String strPackageName = getPackageNameByPID(getApplicationContext(), Binder.getCallingPid());
			LogUtils.d(LOG_TAG, "calling appDisable, Package name : " + strPackageName);
			
			if(isCheckPermitApi(strPackageName, Const.APITYPE_APP_DISABLE)){
				PackageUtil.disablePackage(getApplicationContext(), disablePackageName);
			}
			
			return 0;
		}
		
		/*
		 * 특정 호스트 ip를 lte 망에 등록하도록 요청.
		 * @param : set하고자 하는 url 정보
		 * @return : 성공여부 
		 * 
		 */
		@Override
		public boolean enableIMS(String hostName) throws RemoteException{
			String strPackageName = getPackageNameByPID(getApplicationContext(), Binder.getCallingPid());
			LogUtils.d(LOG_TAG, "calling enableIMS, Package name : " + strPackageName);
			
			boolean bIsSuccess = false;
			
			if(isCheckPermitApi(strPackageName, Const.APITYPE_ENABLE_IMS)){
				// Can block for up to 10 seconds while it waits for the IMS network to connect.
				bIsSuccess = setIMSEnableConfig(hostName);
			}
			
			return bIsSuccess;
		}
		
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void onCreate() {
		// Logging is switched on before any binder call can arrive, so the LogUtils output from
		// the first request is recorded.
		LogUtils.startLogging();
		super.onCreate();
	}
	
	/**
	 * get Package name from PID
	 * @param context
	 * @param iPid
	 * @return package name
	 */
	public String getPackageNameByPID(Context context, int iPid){
		
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageInfo pkgInfo = null;
		List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
		
		// Scans the running processes for the one whose pid matches. Only the first match is used,
		// because of the break that follows.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
			if (appProcess.pid == iPid){
				try {
					String packageName = appProcess.processName;
					// Secondary processes are named "package:suffix". For example,
					// "com.example.app:remote" becomes "com.example.app" before the package
					// lookup.
					int iSearch = packageName.indexOf(":");
					if(iSearch != -1){
						packageName = appProcess.processName.substring(0, iSearch);
					}
					
					pkgInfo = context.getPackageManager().getPackageInfo(packageName,
							PackageManager.GET_PERMISSIONS);
					// A process may take a name that matches another package, so the name is
					// accepted only when that package's uid equals the process's uid. On a
					// mismatch the method returns "".
					if (pkgInfo.applicationInfo.uid != appProcess.uid) {
						pkgInfo = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If the package lookup throws, the scan moves on to the remaining processes
					// instead of stopping at this one.
					continue;
				}
				break;
			}
		}
		// The result is "" when no process matches or the uid check fails. An empty name is then
		// not found in the authorized list, so the permission check denies the call.
		return pkgInfo != null ? pkgInfo.packageName : "";
	}
	
	/**
	 * find api type from appTserviceAuthAppList
	 * 
	 * @param fromPackage the sender's package or service name
	 * @param apiType api type to check
	 * @return true : permit api, false : invalid api
	 */
	private boolean isCheckPermitApi(String fromPackage, String apiType){
		
		boolean retVal = false;
		AuthAppInfo api = null;
		try {
			// A null result means the package has no row in the authorized list, so every API is
			// refused for it.
			api = TServiceAuthAppListAPI.newInstance().getApiListForPackageName(getApplicationContext(), fromPackage);
	    	if(api == null)
			{
	    		LogUtils.d(LOG_TAG, "getApiListForPackageName is null");
				return retVal;
			}
	    	
	    	// The stored list is decoded in two stages: SQliteEncryt undoes the database encoding,
	    	// then DecryptSDK decrypts the result into a comma-separated list of API type codes.
	    	String strList = DecryptSDK.decrypt(SQliteEncryt.decrypt(api.getPermitApiList()));
	    	LogUtils.d(LOG_TAG, "permitlist " + strList);
	    	
	    	// Matching is exact with no trimming. For example, "1,3" permits appEnable ("1") and
	    	// enableIMS ("3") but not appDisable ("2"), and "1, 3" yields " 3", which does not
	    	// match "3".
	    	String permitApiTypes[] = strList.split(",");
	    	for(int i=0; i<permitApiTypes.length; i++){
	    		if( permitApiTypes[i].equals(apiType)){
	    			retVal = true;
	    			break;
	    		}	    		
	    	}
	    	
	    	LogUtils.d(LOG_TAG, "executeAPI Permition : " + retVal);
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;
	}
	
	/**
	 * ip를 lte 망에 등록
	 * @param hostName
	 * @return 성공여부
	 */
	private boolean setIMSEnableConfig(String hostName) {
		boolean bIsSuccess = false;

		try {
			// A null or empty host returns false before any network feature is requested.
			if (hostName == null || hostName.length() == 0) {
				return false;
			}
			
			ConnectivityManager mCM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Asks the system to bring up the mobile IMS feature. The connection comes up
			// asynchronously, which is why the loop below polls for it.
			mCM.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableIMS");
			
			NetworkInfo info = mCM.getNetworkInfo(TYPE_MOBILE_IMS);
			// Re-reads the IMS network state every 200 ms until it is connected or 50 polls have
			// passed.
			for (int i = 0; i < IMS_WAIT_COUNT && (info == null || !info.isConnected()); i++) {
				Thread.sleep(IMS_WAIT_MS);
				info = mCM.getNetworkInfo(TYPE_MOBILE_IMS);
			}
			if(info != null && info.isConnected()){
				// lookupHost does a DNS lookup, which can block further. It returns -1 for an
				// unresolved host or a host that is not IPv4.
				int hostAddress = lookupHost(hostName);
				// Succeeds only if the host resolved and the system accepted a route to it over
				// the IMS network. The log lines below do not change the result.
				bIsSuccess = hostAddress != -1 && mCM.requestRouteToHost(TYPE_MOBILE_IMS, hostAddress);
				
				NetworkInfo mobileNetwork = mCM.getNetworkInfo(TYPE_MOBILE_IMS);
				if(mobileNetwork !=null ){
					Log.d("TserviceUtility", "TYPE_MOBILE_IMS isAvailable=" + mobileNetwork.isAvailable() );
					Log.d("TserviceUtility", "TYPE_MOBILE_IMS isConnected=" + mobileNetwork.isConnected() );
					Log.d("TserviceUtility", "TYPE_MOBILE_IMS isConnectedOrdConnecting=" + mobileNetwork.isConnectedOrConnecting() );
					Log.d("TserviceUtility", "TYPE_MOBILE_IMS isFailover=" + mobileNetwork.isFailover() );
					Log.d("TserviceUtility", "TYPE_MOBILE_IMS isRoaming=" + mobileNetwork.isRoaming() );
					
				}else{
					Log.d("TserviceUtility", "TYPE_MOBILE_DUN is null" );
				}
				
				NetworkInfo activeInfo = mCM.getActiveNetworkInfo();
				if(activeInfo != null && (activeInfo.getType() == TYPE_MOBILE_IMS)){
					Log.d("TserviceUtility", "TYPE_MOBILE_IMS networkInfo isAvailable=" + activeInfo.isAvailable() );
					Log.d("TserviceUtility", "TYPE_MOBILE_IMS networkInfo isConnected=" + activeInfo.isConnected() );
					Log.d("TserviceUtility", "TYPE_MOBILE_IMS networkInfo isConnectedOrdConnecting=" + activeInfo.isConnectedOrConnecting() );
					Log.d("TserviceUtility", "TYPE_MOBILE_IMS networkInfo isFailover=" + activeInfo.isFailover() );
					Log.d("TserviceUtility", "TYPE_MOBILE_IMS networkInfo isRoaming=" + activeInfo.isRoaming() );
					
				}
			}else{
				Log.d("TserviceUtility", "network not connected"  );
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bIsSuccess;
	}
	
	/**
	 * 입력 받은 host name 을 ip address 로 변환
	 * @param hostname
	 * @return IPv4 address, -1 when the host doesn't resolve to one
	 */
	private int lookupHost(String hostname) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			return -1;
		}
		byte[] addrBytes;
		int addr;
		addrBytes = inetAddress.getAddress();
		if (addrBytes.length != 4) {
			return -1;
		}
		addr = ((addrBytes[3] & 0xff) << 24)
				| ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8)
				|  (addrBytes[0] & 0xff);
		return addr;
	}
}
