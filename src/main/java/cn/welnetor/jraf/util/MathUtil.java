package cn.welnetor.jraf.util;

import java.math.BigDecimal;

/**
 * 数学函数。
 */
public final class MathUtil {

	/**
	 * PLUS(0),(10):0
	 * PLUS(-1),(10):0
	 * PLUS(-0.1),(10):0
	 * PLUS(0.1),(10):0.1
	 * PLUS(1),(10):1
	 * @param expr double
	 * @return double
	 */
	public static double PLUS(double expr){
		return (0d > expr) ? 0d : expr;
	}

	/**
	 * ROUND(1.249999,2)=1.25
	 * ROUND(1.249999,1)=1.2
	 * ROUND(-3.1415926, 4)=-3.1416
	 * @param expr double
	 * @param num int 四舍五入保留num位小数
	 * @return double
	 */
	public static double ROUND(double expr, int num){
		BigDecimal mid = BigDecimal.valueOf(expr);
		// 精确几位小数
		int afterDot = num;
		// 采用四舍五入
		int roundingMode = BigDecimal.ROUND_HALF_UP;
		
		return mid.setScale(afterDot, roundingMode).doubleValue();
	}

	/**
	 * FIX(-1.1)=-1
	 * @param expr double
	 * @return int
	 */
	public static int FIX(double expr){
		return (int)expr;
	}

	/**
	 * MAX
	 * 
	 * @param d1 double
	 * @param d2 double
	 * @return double
	 */
	public static double MAX(double d1, double d2){
		return Math.max(d1, d2);
	}

	/**
	 * MIN
	 * 
	 * @param d1 double
	 * @param d2 double
	 * @return double
	 */
	public static double MIN(double d1, double d2){
		return Math.min(d1, d2);
	}

	/**
	 * ABS(d1)
	 */
	public static double ABS(double d1){
		return Math.abs(d1);
	}
	
	/**
	 * INT(d1)
	 * 小于或等于表达式的最大整数
	 */
	public static double INT(double d1){
		return Math.floor(d1);
	}
}
