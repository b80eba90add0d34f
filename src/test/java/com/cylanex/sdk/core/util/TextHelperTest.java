/*
 * Pins the input rules in TextHelper: account and password formats, mobile and ID-card number
 * checks, and masking of mobile, ID-card and name values for display.
 */
package com.cylanex.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextHelperTest {

    @Test
    public void accountMustStartWithALetterAndHold6To15LettersOrDigits() {
        assertTrue(TextHelper.verifyAccount("abc123"));
        // Fifteen characters is the longest accepted account; sixteen fails, and so does five or
        // an underscore.
        assertTrue(TextHelper.verifyAccount("a12345678901234"));
        assertFalse(TextHelper.verifyAccount("1abcdef"));
        assertFalse(TextHelper.verifyAccount("abc12"));
        assertFalse(TextHelper.verifyAccount("a123456789012345"));
        assertFalse(TextHelper.verifyAccount("abc_123"));
    }

    @Test
    public void passwordIs6To15LettersOrDigits() {
        assertTrue(TextHelper.verifyPassword("123456"));
        assertTrue(TextHelper.verifyPassword("Pass1234"));
        assertFalse(TextHelper.verifyPassword("12345"));
        assertFalse(TextHelper.verifyPassword("pass word"));
        // A null password returns false rather than throwing.
        assertFalse(TextHelper.verifyPassword(null));
    }

    @Test
    public void mobileAndIdCardFormats() {
        assertTrue(TextHelper.isMobile("13800001234"));
        // The two-argument form accepts the same 11-digit number and rejects one containing a
        // letter.
        assertTrue(TextHelper.isMobile("13800001234", 11));
        assertFalse(TextHelper.isMobile("23800001234"));
        assertFalse(TextHelper.isMobile("1380000123"));
        assertFalse(TextHelper.isMobile("138000012a4", 11));
        // Eighteen characters pass, ending in a digit or X; seventeen characters or a final Y
        // fail.
        assertTrue(TextHelper.isIdCard("11010519491231002X"));
        assertTrue(TextHelper.isIdCard("110105194912310021"));
        assertFalse(TextHelper.isIdCard("11010519491231002"));
        assertFalse(TextHelper.isIdCard("11010519491231002Y"));
    }

    @Test
    public void maskingNeverShowsTheWholeValue() {
        // A mobile number keeps its first 3 and last 4 digits, an ID card its first 4 and last 4,
        // and a name its first character; a null mobile number gives an empty string.
        assertEquals("138****1234", TextHelper.hideMobileNumber("13800001234"));
        assertEquals("1101**********002X", TextHelper.hideIdCardNumber("11010519491231002X"));
        assertEquals("张**", TextHelper.hideRealName("张三丰"));
        assertEquals("", TextHelper.hideMobileNumber(null));
    }
}
