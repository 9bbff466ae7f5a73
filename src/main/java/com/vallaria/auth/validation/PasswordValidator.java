/*
 * Validator that needs five to twenty characters from the 0-9 and A-z ranges: "abc12" passes,
 * "abc1" fails.
 */
package com.vallaria.auth.validation;

public class PasswordValidator extends Validator {

	private static final String PASSWORD_REGEX = "(^[0-9A-z]{5,20})$";

	public PasswordValidator(final String inputValue) {

		super(inputValue);
	}

	@Override
	protected String getRegex() {

		return PASSWORD_REGEX;
	}
}
