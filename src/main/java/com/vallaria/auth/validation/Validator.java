/*
 * Regex check for one input: the constructor compiles the subclass's pattern and binds it to the
 * value, and validate reports a match.
 */
package com.vallaria.auth.validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Validator {

	private final Matcher matcher;

	public Validator(final String inputValue) {

		// getRegex runs inside this constructor before subclass instance fields are set, so it
		// must not depend on them.
		final Pattern pattern = Pattern.compile(getRegex());
		matcher = pattern.matcher(inputValue);
	}

	public boolean validate() {

		return matcher.find();
	}

	protected abstract String getRegex();
}
