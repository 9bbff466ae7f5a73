package com.vallaria.constants;

public interface Authentication {

	/**
	 * Used for AccountManager lookups and also as the Location provider name in VallaRiaAccount.
	 */
	public static final String ACCOUNT_TYPE = "com.vallaria";

}
