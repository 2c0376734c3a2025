/*
 * Checked exception that keeps the JSMin instance passed at construction.
 */
package cn.welnetor.jraf.util;

final class d extends Exception {
	final JSMin min;

	d(JSMin min) {
		super();
		this.min = min;
	}
}
