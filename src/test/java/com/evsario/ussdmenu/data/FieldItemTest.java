/*
 * Checks the validation rules of two fields from the loaded operator's definition: a number field
 * with range and decimal limits, and a phone field with a fixed length.
 */
package com.evsario.ussdmenu.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsario.ussdmenu.UssdMenuApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldItemTest {

	private static FieldItem field(String key) {
		return UssdMenuApplication.getInstance().getOperator().getFieldByName(key);
	}

	@Test
	public void numberFieldKeepsItsMinMaxAndDecimals() {
		FieldItem amount = field("AMOUNT");

		// Both ends of 10 to 5000 pass, as does a value with two decimals; three decimals, values
		// just outside the range and the empty string fail.
		assertTrue(amount.isValid("10"));
		assertTrue(amount.isValid("5000"));
		assertTrue(amount.isValid("4999.99"));
		assertFalse(amount.isValid("9.99"));
		assertFalse(amount.isValid("5000.01"));
		assertFalse(amount.isValid("5001"));
		assertFalse(amount.isValid("10.125"));
		assertFalse(amount.isValid(""));
	}

	@Test
	public void phoneFieldKeepsDialableCharactersAndItsLength() {
		FieldItem phone = field("PHONE");

		// Exactly 10 characters of digits, +, * or # pass, while nine or eleven characters, or a
		// dash, fail.
		assertTrue(phone.isValid("9801234567"));
		assertTrue(phone.isValid("+977*12#45"));
		assertFalse(phone.isValid("980123456"));
		assertFalse(phone.isValid("98012345678"));
		assertFalse(phone.isValid("980-123456"));
	}
}
