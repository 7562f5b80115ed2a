package com.skt.tservice.utility_pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.skt.tservice.AuthAppListProvider;
import com.skt.tservice.ShadowImsConnectivityManager;
import com.skt.tservice.utility_pt.provider.TServiceAuthAppListAPI;
import com.skt.tservice.utility_pt.util.DecryptSDK;
import com.skt.tservice.utility_pt.util.SQliteEncryt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;

import java.net.InetAddress;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class TserviceUtilityServiceTest {

	private static final String CALLER = "com.example.client";
	private static final String TARGET = "com.example.target";
	private static final int CALLER_PID = 4242;
	private static final int CALLER_UID = 10042;

	private Application app;
	private TserviceUtilityService service;
	private ITserviceUtilityService_PT client;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(AuthAppListProvider.class, TServiceAuthAppListAPI.PROVIDER);
		for (String pkg : new String[] {CALLER, TARGET}) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			// The lookup by pid only names a package whose uid equals the running process's uid,
			// as packageNameByPidDropsProcessSuffix checks.
			info.applicationInfo.uid = CALLER_UID;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		// The ":remote" suffix makes the process name differ from the package name, so the lookup
		// has to strip it to find CALLER.
		runningProcess(CALLER + ":remote", CALLER_UID);
		// Calls made in the tests then appear to come from CALLER_PID, the pid of the process
		// registered just above.
		ShadowBinder.setCallingPid(CALLER_PID);
		service = Robolectric.buildService(TserviceUtilityService.class).create().get();
		// Wrapping the binder in the AIDL stub makes the tests go through the same interface a
		// client uses.
		client = ITserviceUtilityService_PT.Stub.asInterface(service.onBind(null));
	}

	private void runningProcess(String processName, int uid) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(processName, CALLER_PID, null);
		process.uid = uid;
		// Replaces the whole process list, so a later call drops the earlier process instead of
		// adding a second one.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
	}

	private static String encrypt(String plain, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** Stores a value as the T service app does: both layers, under a 32-character key of its own. */
	private static String store(String plain) throws Exception {
		String key = "0123456789abcdefFEDCBA9876543210";
		// The inner ciphertext under the 32-character key sits between that key's first and last
		// 16 characters, which DecryptSDK.decrypt(String) reads back as its key; that whole string
		// is then encrypted again under SQliteEncryt.KEY.
		return encrypt(key.substring(0, 16) + encrypt(plain, key) + key.substring(16), SQliteEncryt.KEY);
	}

	private void authorize(String packageName, String permitApiList) throws Exception {
		ContentValues values = new ContentValues();
		values.put(TServiceAuthAppListAPI.AuthAppListColumns.PACKAGE_NAME, store(packageName));
		values.put(TServiceAuthAppListAPI.AuthAppListColumns.PERMIT_API_LIST, store(permitApiList));
		app.getContentResolver().insert(TServiceAuthAppListAPI.TSERVICE_AUTH_APPLIST_URI, values);
	}

	private int targetSetting() {
		return app.getPackageManager().getApplicationEnabledSetting(TARGET);
	}

	private ShadowImsConnectivityManager ims() {
		return Shadow.extract(app.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	@Test
	public void appEnableEnablesPackageForPermittedCaller() throws Exception {
		authorize(CALLER, "1");
		// 0 is the success result, and a permit list of "1" alone is enough for appEnable.
		assertEquals(0, client.appEnable(TARGET));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, targetSetting());
	}

	@Test
	public void appDisableDisablesPackageForPermittedCaller() throws Exception {
		authorize(CALLER, "1,2");
		assertEquals(0, client.appDisable(TARGET));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, targetSetting());
	}

	@Test
	public void refusedCallersLeaveSettingUnchanged() throws Exception {
		// Three refused attempts: no row at all, a row only for another package, and the caller's
		// row without API 1; the target must stay at DEFAULT after all three.
		client.appEnable(TARGET);
		authorize("com.example.other", "1,2,3");
		client.appEnable(TARGET);
		authorize(CALLER, "2,3");
		client.appEnable(TARGET);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, targetSetting());
	}

	@Test
	public void enableImsRoutesHostForPermittedCaller() throws Exception {
		authorize(CALLER, "3");
		for (String host : new String[] {"localhost", "127.0.0.2"}) {
			// The shadow rebuilds the route from the int address Android takes, so equality with
			// getByName checks that the bytes survived in order, for a name and for a literal
			// address.
			assertTrue(client.enableIMS(host));
			assertEquals(InetAddress.getByName(host), ims().getRoute());
		}
	}

	@Test
	public void enableImsRefusesEmptyHostAndUnpermittedCaller() throws Exception {
		authorize(CALLER, "3");
		// An empty host is refused even for a permitted caller.
		assertFalse(client.enableIMS(""));
		// Renaming the only running process makes the pid resolve to a package with no auth row.
		runningProcess("com.example.other", CALLER_UID);
		assertFalse(client.enableIMS("localhost"));
		// Null shows that neither refused call requested a route.
		assertNull(ims().getRoute());
	}

	@Test
	public void authListFindsCallersRowOnly() throws Exception {
		TServiceAuthAppListAPI api = TServiceAuthAppListAPI.newInstance();
		// An empty table gives null, not an empty result.
		assertNull(api.getApiListForPackageName(app, CALLER));
		authorize("com.example.other", "1");
		authorize(CALLER, "2");
		authorize("com.example.third", "3");
		assertEquals(3, api.getAuthAppListAll(app).size());
		// The lookup matches the caller's row although its package name is stored encrypted. It
		// returns the permit list still in both layers, so the test removes the outer layer, then
		// the inner one, to read "2".
		assertEquals("2", DecryptSDK.decrypt(SQliteEncryt.decrypt(api.getApiListForPackageName(app, CALLER).getPermitApiList())));
		assertNull(api.getApiListForPackageName(app, "com.example.unknown"));
	}

	@Test
	public void packageNameByPidDropsProcessSuffix() {
		assertEquals(CALLER, service.getPackageNameByPID(app, CALLER_PID));
		// A pid with no running process gives an empty string, not null.
		assertEquals("", service.getPackageNameByPID(app, CALLER_PID + 1));
		// Same pid and a name with no suffix, but a uid different from the installed package's, so
		// the match is refused.
		runningProcess(CALLER, CALLER_UID + 1);
		assertEquals("", service.getPackageNameByPID(app, CALLER_PID));
	}
}
