/*
 * Each method turns both operands into BigDecimal through Double.toString and converts the exact
 * result back to double, so sum(0.1, 0.2) returns 0.3 rather than 0.30000000000000004.
 */
package shoppingcar;

import java.math.BigDecimal;

/**
 * 精确的金额加法与乘法 (经 BigDecimal, 避免 0.1 + 0.2 之类的误差).
 */
public class DoubleUtil {

	public static double sum(double d1, double d2) {
		return new BigDecimal(Double.toString(d1)).add(new BigDecimal(Double.toString(d2))).doubleValue();
	}

	public static double mul(double d1, double d2) {
		return new BigDecimal(Double.toString(d1)).multiply(new BigDecimal(Double.toString(d2))).doubleValue();
	}
}
