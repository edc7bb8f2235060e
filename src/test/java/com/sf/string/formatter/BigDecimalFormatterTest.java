/*
 * Checks getFormattedAmount: 5 becomes "$5.00" padded left to 8 characters. 1234.567 rounds to
 * "$1234.57", which is longer than the width of 4 and is kept whole.
 */
package com.sf.string.formatter;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class BigDecimalFormatterTest {

	@Test
	public void roundsToCentsAndPadsLeft() {
		assertEquals("   $5.00", BigDecimalFormatter.getFormattedAmount(new BigDecimal("5"), 8));
		assertEquals("$1234.57", BigDecimalFormatter.getFormattedAmount(new BigDecimal("1234.567"), 4));
	}
}
