package cn.welnetor.jraf.web;

import cn.welnetor.jraf.impl.ActionDispatcher;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;

/**
 * XML数据包action交换处理类。该类只提供数据包action分发功能，与数据包创建类{@link cn.welnetor.jraf.impl.ActionDocumentBuilder}等配合使用。<br>
 *
 */
public final class SwitchCenter 
{

	/**
	 * 对一个请求数据包进行action分发，执行默认方式的事务及记录日志处理。
	 * 该方法实际调用了：doPost(xmlDoc, true, true) 
	 * @param xmlDoc		请求数据包文档对象，不为null
	 * @return				完成action后返回的数据包
	 */
	public static Document doPost(Document xmlDoc) 
	{
		return ActionDispatcher.dispatch(xmlDoc, null, true, true);
	}

	/**
	 * 对一个请求数据包进行action分发，根据参数决定是否记录日志，启用事务。
	 * @param xmlDoc			请求数据包文档对象，不为null
	 * @param actFlag			记录action日志处理标志
	 * @return					完成action后返回的数据包
	 */
	public static Document doPost(Document xmlDoc, boolean actFlag) 
	{
		return ActionDispatcher.dispatch(xmlDoc, null, actFlag, true);
	}

	/**
	 * 对一个请求数据包进行action分发，根据参数，决定是否记录日志和启用事务。
	 * 参数若为true,则使用Xml数据包中指定的方式
	 * @param xmlDoc			请求数据包文档对象，不为null
	 * @param actFlag			记录action日志处理标志
	 * @param transactionFlag	是否启用事务开关
	 * @return					完成action后返回的数据包
	 */
	public static Document doPost(Document xmlDoc, boolean actFlag, boolean transactionFlag) 
	{
		return ActionDispatcher.dispatch(xmlDoc, null, actFlag, transactionFlag);
	}

	/**
	 * 对一个请求数据包进行action分发，执行默认方式的事务及记录日志处理。
	 * 该方法实际调用了：doPost(xmlDoc, true, true) 
	 * @param xmlDoc		请求数据包文档对象，不为null
	 * @param request		Servlet的Http请求对象
	 * @return				完成action后返回的数据包
	 */
	public static Document doPost(Document xmlDoc, HttpServletRequest request) 
	{
		return ActionDispatcher.dispatch(xmlDoc, request, true, true);
	}

	/**
	 * 对一个请求数据包进行action分发，根据参数，决定是否记录日志和启用事务。
	 * 参数若为true,则使用Xml数据包中指定的方式
	 * @param xmlDoc			请求数据包文档对象，不为null
	 * @param request			Servlet的Http请求对象
	 * @param actFlag			记录action日志处理标志
	 * @param transactionFlag	是否启用事务开关
	 * @return					完成action后返回的数据包
	 */
	public static Document doPost(Document xmlDoc, HttpServletRequest request, boolean actFlag, boolean transactionFlag) 
	{
		return ActionDispatcher.dispatch(xmlDoc, request, actFlag, transactionFlag);
	}

}
