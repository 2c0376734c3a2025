package cn.welnetor.jraf.impl;

/** DataEvent 携带的数据载荷。 */
public interface EventPayload {
}
