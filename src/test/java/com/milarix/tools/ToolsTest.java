/*
 * Pins down Tools' account checks at their edges. A password must be 6 to 30 ASCII letters or
 * digits; 5 and 31 fail, as do punctuation, a space or Chinese characters. A phone must be exactly
 * 11 digits with a prefix such as 13 or 19 (12 fails, and +86 is not accepted). Md5 gives 32
 * lowercase hex digits.
 */
package com.milarix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account rules the login, register and find-password screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void passwordIsSixToThirtyLettersOrDigits() {
        assertFalse(Tools.isPwdData("abc12"));
        assertTrue(Tools.isPwdData("abc123"));
        assertTrue(Tools.isPwdData("Abcdefghij0123456789abcdefghij"));
        assertFalse(Tools.isPwdData("Abcdefghij0123456789abcdefghijk"));
        assertFalse(Tools.isPwdData("abc12!"));
        assertFalse(Tools.isPwdData("abc 123"));
        assertFalse(Tools.isPwdData("密码abc123"));
    }

    @Test
    public void phoneIsMainlandMobile() {
        assertTrue(Tools.phoneNumber("13800000000"));
        assertTrue(Tools.phoneNumber("19912345678"));
        assertFalse(Tools.phoneNumber("12345678901"));
        assertFalse(Tools.phoneNumber("1380000000"));
        assertFalse(Tools.phoneNumber("138000000001"));
        assertFalse(Tools.phoneNumber("+8613800000000"));
        assertFalse(Tools.phoneNumber("1380000000a"));
    }

    @Test
    public void md5IsLowerHexWithLeadingZeros() {
        assertEquals("e99a18c428cb38d5f260853678922e03", Tools.Md5("abc123"));
        // This digest begins with eight zeros, so all 32 digits must survive the hex conversion.
        assertEquals("0000000018e6137ac2caab16074784a6", Tools.Md5("jk8ssl"));
    }
}
