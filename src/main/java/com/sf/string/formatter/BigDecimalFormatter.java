/*
 * Formats an amount as "$" plus two decimals, left-padded with spaces to amountLength.
 */
package com.sf.string.formatter;

import com.sf.string.utils.StringUtils;

import java.math.BigDecimal;

public class BigDecimalFormatter {

	public static String getFormattedAmount(BigDecimal amount,int amountLength){
		return StringUtils.padLeft("$"+String.format("%10.2f", amount).trim(), amountLength, ' ');
	}
			
}
