/*
 * Checks that LocalizedException and its subclasses keep the bundle key as getMessage and return
 * bundle text from getLocalizedMessage. It also checks that BundleMessageSource looks up a code,
 * with an optional group, and falls back to the code itself when the key or the bundle is missing.
 */
package cn.welnetor.jraf.impl;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class LocalizedMessagesTest {

	static {
		// Set in the static initializer, before any bundle is loaded, so the English texts are
		// expected whatever the machine locale is.
		Locale.setDefault(Locale.ENGLISH);
	}

	@Test
	public void localizedExceptionsGiveBundleText() {
		LocalizedException e = new LocalizedException("exc.licenseHasExpired");
		assertEquals("exc.licenseHasExpired", e.getMessage());
		assertEquals("License Certificate has expired!", e.getLocalizedMessage());
		assertEquals("The password does not match the default policy: At least six characters consisting of letters and digits!",
				new LocalizedArgumentException().getLocalizedMessage());
		assertEquals("No password for key entry 'mykey' provided!",
				new LocalizedSecurityException("exc.noKeyPwd", "mykey").getLocalizedMessage());
		assertEquals("Free Trial Period User", Messages2.getString("user"));
	}

	@Test
	public void bundleMessageSourceAnswersGroupCodeOrFallsBackToCode() {
		String bundle = "de.schlichtherle.license.Resources";
		assertEquals("Anonymous User", new BundleMessageSource(bundle, null).getMessage("user"));
		assertEquals("License Holder is null!", new BundleMessageSource(bundle, "exc").getMessage("holderIsNull"));
		// An unknown code returns the code itself, "nope", rather than throwing.
		assertEquals("nope", new BundleMessageSource(bundle, "exc").getMessage("nope"));
		// A bundle that does not exist also falls back to the code instead of failing.
		assertEquals("user", new BundleMessageSource("no.such.Bundle", null).getMessage("user"));
		assertEquals("Anonymous User", BundleMessageSource.lookup(bundle, "user"));
		assertEquals("some.code", BundleMessageSource.getSiteMessage("some.code"));
	}
}
