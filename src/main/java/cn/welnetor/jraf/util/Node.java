/*
 * Singly linked node holding an arbitrary value and a reference to the next node.
 */
package cn.welnetor.jraf.util;

/**
 * 内部链表
 * 
 */
final class Node {

	Object value;
	Node next;

	Node(Object value) {
		this.value = value;
	}
}
