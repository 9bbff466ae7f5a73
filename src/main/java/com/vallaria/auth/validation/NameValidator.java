/*
 * Validator that accepts zero to twenty ASCII letters, digits or hyphens, so an empty input
 * passes.
 */
package com.vallaria.auth.validation;

public class NameValidator extends Validator {

	private static final String NAME_REGEX = "(^[A-Za-z0-9-]{0,20})$";

	public NameValidator(final String inputValue) {

		super(inputValue);
	}

	@Override
	protected String getRegex() {

		return NAME_REGEX;
	}
}
