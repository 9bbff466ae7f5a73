/*
 * Validator that needs four to sixteen letters, digits, underscores, hyphens or dots: "ann_b"
 * passes, "ann" fails.
 */
package com.vallaria.auth.validation;

public class UserNameValidator extends Validator {

	private static final String USER_NAME_REGEX = "(^[A-Za-z0-9_\\-.]{4,16})$";

	public UserNameValidator(final String inputValue) {

		super(inputValue);
	}

	@Override
	protected String getRegex() {

		return USER_NAME_REGEX;
	}
}
