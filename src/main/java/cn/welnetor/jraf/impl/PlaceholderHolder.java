/*
 * Package-private class with no members, so it holds no state and does no work.
 */
package cn.welnetor.jraf.impl;

final class PlaceholderHolder {

}
