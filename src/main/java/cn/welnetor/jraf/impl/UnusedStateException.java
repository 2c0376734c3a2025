/*
 * An IllegalStateException subtype that adds no fields or behaviour.
 */
package cn.welnetor.jraf.impl;

public final class UnusedStateException extends IllegalStateException {
}
