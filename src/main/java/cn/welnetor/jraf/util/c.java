/*
 * Checked exception that keeps the JSMin instance passed at construction.
 */
package cn.welnetor.jraf.util;

final class c extends Exception {
	final JSMin min;

	c(JSMin min) {
		super();
		this.min = min;
	}
}
