/*
 * Checks BigDecimalHelper rounding and arithmetic against exact decimal results, and that empty or
 * null text reads as zero.
 */
package com.cylanex.sdk.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.RoundingMode;

public class BigDecimalHelperTest {

    @Test
    public void roundingFollowsTheGivenModeExactly() {
        // UP lifts 12.341 to 12.35 and DOWN cuts 12.349 to "12.34"; formatAmount keeps both
        // decimals, so 0.1 + 0.2 shows as "0.30".
        assertEquals(12.35, BigDecimalHelper.format(12.341, 2, RoundingMode.UP).doubleValue(), 0);
        assertEquals("12.34", BigDecimalHelper.formatAmount(12.349, 2, RoundingMode.DOWN));
        assertEquals("0.30", BigDecimalHelper.formatAmount(BigDecimalHelper.add(0.1, 0.2), 2, RoundingMode.DOWN));
        assertEquals(150, BigDecimalHelper.multiplyOperation(1.50, 100).intValue());
        assertEquals(5.0, BigDecimalHelper.divide(500, 100), 0);
    }

    @Test
    public void unparsableTextIsZero() {
        assertEquals(0, BigDecimalHelper.format("").intValue());
        assertEquals(0, BigDecimalHelper.format((String) null).intValue());
        assertEquals(30, BigDecimalHelper.format("30.00").intValue());
    }
}
