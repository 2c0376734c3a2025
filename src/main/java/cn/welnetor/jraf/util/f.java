/*
 * Empty package-private final class with no members.
 */
package cn.welnetor.jraf.util;

final class f {
}
