/*
 * Checked exception that keeps the JSMin instance passed at construction.
 */
package cn.welnetor.jraf.util;

final class e extends Exception {
	final JSMin min;

	e(JSMin min) {
		super();
		this.min = min;
	}
}
