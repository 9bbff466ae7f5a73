package com.android.vending.billing;

/** Lets the tests, and only they, make the billing stand-in answer paid. */
public final class TestBilling {

	private TestBilling() {
	}

	public static void setPaid(boolean paid) {
		InAppBilling.setPaidForTests(paid);
	}
}
