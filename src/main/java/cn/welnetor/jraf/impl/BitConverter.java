package cn.welnetor.jraf.impl;

final class BitConverter
{
	/** 按大端顺序从字节数组读取 8 字节的 long */
	static long toLong(byte[] buffer, int offset)
	{
		long value = 0;
		for (int i = offset; i < offset + 8; i++) {
			value = (value << 8) | (buffer[i] & 0xFF);
		}
		return value;
	}
}
