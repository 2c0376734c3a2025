/*
 * Describes readable content: a stream opened on demand, together with its content type, encoding
 * and file name.
 */
package cn.welnetor.jraf.impl;

import java.io.IOException;
import java.io.InputStream;

public interface ContentSource {
	/**
	 * 打开资源流
	 */
	InputStream openStream() throws IOException;

	/**
	 * 获取内容类型
	 */
	String getContentType();

	/**
	 * 编码
	 */
	String getEncoding();

	/**
	 * 获取文件名称
	 */
	String getFileName();
}
