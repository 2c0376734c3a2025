/*
 * Shared constants: the UTF-8 encoding name and a buffer size of 10240.
 */
package cn.welnetor.jraf.impl;

/**
 * 共用的编码及缓冲区大小常量
 */
interface XmlSerializable

{
    static final String encoding = "UTF-8";
    static final int bufferSize = 10 * 1024;
}
