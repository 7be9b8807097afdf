/*
 * Checks the SDK's hashing helpers against fixed expected outputs. The tests cover uppercase hex
 * from hashHex, a 32-digit lowercase device key, leading zeros kept by bin2hex, and Base64 output
 * without a line break.
 */
package com.draberen.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draberen.gamesdk.login.MD5;
import com.draberen.gamesdk.pay.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	@Test
	public void hashHexIsUppercaseMd5() {
		// Expects uppercase hex digits, unlike the device key below, which must be lowercase.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", DeviceUtils.hashHex("abc"));
	}

	@Test
	public void deviceKeyIsLowercaseMd5Hex() {
		String key = DeviceUtils.getDeviceKey(RuntimeEnvironment.getApplication());
		// The key depends on the run's device, so only its form is checked: exactly 32 lowercase
		// hex digits.
		assertTrue(key, key.matches("[0-9a-f]{32}"));
	}

	@Test
	public void bin2hexKeepsLeadingZeros() {
		// The expected text begins with 00 and is 64 digits long; a conversion that dropped
		// leading zeros would make it shorter.
		assertEquals("002A2FA37758E4D6C310E0CEF3524BE87B29A4268C74863CFF7C8AFC784B7603",
				MD5.bin2hex("sign18"));
	}

	@Test
	public void md5Base64HasNoLineBreak() {
		assertEquals("kAFQmDzST7DWlj99KOF/cg==", MD5.md5Base64("abc".getBytes()));
	}
}
