/*
 * Reads the authorized-app list from a content provider and finds the row for one package. Each
 * row holds an encoded package name and an encoded list of permitted API types. newInstance must
 * be called before any query, because it sets the shared URI that getAuthAppListAll queries.
 */
package com.skt.tservice.utility_pt.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.skt.tservice.utility_pt.provider.data.AuthAppInfo;
import com.skt.tservice.utility_pt.util.DecryptSDK;
import com.skt.tservice.utility_pt.util.LogUtils;
import com.skt.tservice.utility_pt.util.SQliteEncryt;

import java.util.ArrayList;

public class TServiceAuthAppListAPI {
	
	/**
	 * This field is static and shared by all instances. It stays null until newInstance is called,
	 * and a query made before that fails inside the caught exception, which returns an empty list.
	 */
	private static Uri mUri;
	
	public static TServiceAuthAppListAPI newInstance() {
        mUri = TSERVICE_AUTH_APPLIST_URI;
        return new TServiceAuthAppListAPI();
    }

	public static final String PROVIDER = "com.skt.tservice";
	public static final String PROVIDER_AUTH_APPLIST = "authapplist";
	public static final Uri TSERVICE_AUTH_APPLIST_URI = Uri.parse("content://" + PROVIDER + "/" + PROVIDER_AUTH_APPLIST);
	
	public class AuthAppListColumns {
		public static final String ID = "id";
		public static final String PACKAGE_NAME = "packageName";
		public static final String PERMIT_API_LIST = "permitApiList";
	}
	
	public AuthAppInfo getApiListForPackageName(Context context, String packageName)
	{
		ArrayList<AuthAppInfo> list;
		try
		{
			list = getAuthAppListAll(context);
			if(list==null || list.size()==0){
				LogUtils.d("DB","list == null or list.size == 0");
				return null;
			}
			for(AuthAppInfo api: list)
			{
				// the key is built from the first and last 16 characters of the stored value
				String packageName_ciphertext = SQliteEncryt.decrypt(api.getPackageName());
				// The result of SQliteEncryt.decrypt must be at least 16 characters long, or
				// substring throws.
				String leftKey = packageName_ciphertext.substring(0, 16);
				String rightKey = packageName_ciphertext.substring(packageName_ciphertext.length()-16, packageName_ciphertext.length());
				String strAppName = DecryptSDK.decrypt(packageName_ciphertext, leftKey+rightKey);
				
				LogUtils.d("DB","getApiListForPackageName auth package name : " + strAppName);
				
				// Rows arrive ordered by id descending, so when two rows decode to the same
				// package, the one with the higher id is returned. Any exception ends the search
				// and returns null, and rows after the one that threw are not checked.
				if(strAppName.equals(packageName))
				{
					return api;
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	
	public ArrayList<AuthAppInfo> getAuthAppListAll(Context context){
		Cursor c = null;
		ArrayList<AuthAppInfo> list = new ArrayList<AuthAppInfo>();
		try {
			// A null cursor or a cursor with no rows yields an empty list, not null. The cursor is
			// always closed in the finally block.
			c = context.getContentResolver().query(mUri, null, null, null, "id DESC");
			if(c!=null && c.getCount()!=0){
				while(c.moveToNext()){
					String packageName = c.getString(c.getColumnIndex(AuthAppListColumns.PACKAGE_NAME));
					String permitApiList = c.getString(c.getColumnIndex(AuthAppListColumns.PERMIT_API_LIST));
					
					AuthAppInfo info = new AuthAppInfo(packageName,permitApiList);
					list.add(info);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null){
				c.close();
			}
		}
		return list;
	}

}
