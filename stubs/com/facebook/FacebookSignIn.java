package com.facebook;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Facebook sign-in, a sign-in service: it signs in the one local account that the
 * facebook.account system property names, and fails (null) when none is set.
 */
public class FacebookSignIn {

	/**
	 * The account's auth data as Parse takes it for "facebook": id, access_token and
	 * expiration_date.
	 */
	public static Map<String, String> logIn() {
		String account = System.getProperty("facebook.account");
		if (account == null || account.length() == 0)
			return null;
		Map<String, String> authData = new HashMap<String, String>();
		authData.put("id", account);
		authData.put("access_token", "local-" + account);
		authData.put("expiration_date", "2100-01-01T00:00:00.000Z");
		return authData;
	}
}
