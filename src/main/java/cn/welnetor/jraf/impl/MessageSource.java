package cn.welnetor.jraf.impl;

/**
 * 按消息代码取消息文本的来源
 */
public abstract class MessageSource
{
	public abstract String getMessage(String code);
}
