/*
 * Tests UserAgreement storage on the Robolectric application context. Agreeing stores the title,
 * message and licence URL under the agreement's id, where getUserAgreement can read them back.
 * Disagreeing removes only that id's record. Two ids are used to show that the records do not
 * affect each other.
 */
package com.eltaza.roulette.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {

	@Test
	public void agreementIsStoredPerIdUntilDisagreed() {
		Context context = RuntimeEnvironment.getApplication();
		UserAgreement terms = new UserAgreement("terms", context, "Terms", "Play fair.", "http://example.jp/terms");
		UserAgreement privacy = new UserAgreement("privacy", context, "Privacy", "We keep little.", "http://example.jp/privacy");
		assertFalse(terms.isAgreed());
		// Before any agreement is stored, the static lookup returns null rather than an empty
		// record.
		assertNull(UserAgreement.getUserAgreement(context, "terms"));
		// Disagreeing while nothing is stored must pass without an exception.
		terms.disagree();

		// agree() reports success with true.
		assertTrue(terms.agree());
		assertTrue(privacy.agree());
		UserAgreement stored = UserAgreement.getUserAgreement(context, "terms");
		assertEquals("Terms", stored.getTitle());
		assertEquals("Play fair.", stored.getMessage());
		assertEquals("http://example.jp/terms", stored.getLicenseUrl());

		terms.disagree();
		assertFalse(terms.isAgreed());
		assertNull(UserAgreement.getUserAgreement(context, "terms"));
		// Removing "terms" leaves the "privacy" record intact.
		assertEquals("We keep little.", UserAgreement.getUserAgreement(context, "privacy").getMessage());
	}
}
