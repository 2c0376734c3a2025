package cn.welnetor.jraf.web;

import cn.welnetor.jraf.impl.ActionDocumentBuilder;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;

/**
 * Action请求处理器类。该类封装处理servce()接口与框架Action分发接口的转换功能。<br>
 *
 */
public final class HttpProcesser 
{

	/**
	 * 根据请求参数对象创建一个非Null根元素的请求数据包。
	 * 如果请求参数对象中的子元素不为空，则将所有子元素加入请求数据包的根元素下。
	 * @param request	请求参数对象，不为null
	 * @return	返回的数据包包含一个请求参数对象副本
	 */
	public static Document process(HttpServletRequest request) 
	{
		return ActionDocumentBuilder.getDocumentFromRequest(request);
	}

	/**
	 * 根据指定参数创建一个请求数据包文档对象。
	 * @param sysName		模块名，不为null
	 * @param oprID			主功能号，不为null
	 * @param action		子功能号，不为null
	 * @param request		请求参数对象，不为null
	 * @return				数据包文档对象
	 */
	public static Document process(String sysName, String oprID, String action, HttpServletRequest request) 
	{
		return ActionDocumentBuilder.getActionDocument(sysName, oprID, action, request);
	}

	/**
	 * 创建一个没有请求参数的空请求数据包文档对象。
	 * @return		数据包文档对象
	 */
	public static Document createRequestPackage() 
	{
		return ActionDocumentBuilder.createEmptyDocument();
	}

	/**
	 * 根据请求参数对象创建一个非Null根元素的请求数据包。
	 * 如果请求参数对象中的子元素不为空，则将所有子元素加入请求数据包的根元素下。
	 * @param request	请求参数对象，不为null	
	 * @return 返回的数据包包含一个请求参数对象副本
	 */
	public static Document createRequestPackage(HttpServletRequest request) 
	{
		return ActionDocumentBuilder.createDocumentForRequest(request);
	}

	/**
	 * 创建一个不包含请求参数对象子元素的请求数据包文档对象。
	 * @param sysName	模块名，不为null，如果包含查询条件该元素非空
	 * @param oprID		主功能号，不为null，如果包含查询条件该元素非空
	 * @param action	子功能号，不为null，如果包含查询条件该元素非空
	 * @return			数据包文档对象
	 */
	public static Document createRequestPackage(String sysName, String oprID, String action) 
	{
		return ActionDocumentBuilder.createDocument(sysName, oprID, action);
	}

	/**
	 * 根据指定参数创建一个请求数据包文档对象。
	 * @param sysName		模块名，不为null
	 * @param oprID			主功能号，不为null
	 * @param action		子功能号，不为null
	 * @param request		请求参数对象，不为null
	 * @return				数据包文档对象
	 */
	public static Document createRequestPackage(String sysName, String oprID, String action, HttpServletRequest request) 
	{
		return ActionDocumentBuilder.buildDocument(sysName, oprID, action, request);
	}

}
