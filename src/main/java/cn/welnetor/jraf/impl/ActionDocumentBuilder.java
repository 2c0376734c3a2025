/*
 * Turns an HTTP request and the XML action configuration into a JDOM DataPacket document. The
 * document has SysName, OprID, Action and Ver nodes, a Session node of configured session values,
 * and a Request node holding PageInfo, client attributes and a Data node of submitted fields. A
 * Response node is preset to result -1. getDocumentFromRequest decodes the identifiers and calls
 * getActionDocument, which resolves the action config, builds the skeleton with buildDocument and
 * swaps the skeleton's empty Data for one filled from the request. The action's base attribute
 * decides which Field configs are read, and buildDataElement converts each field by its type.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.Crypto;
import cn.welnetor.jraf.util.DatetimeUtil;
import cn.welnetor.jraf.util.HttpRequestProxy;
import cn.welnetor.jraf.util.StringUtil;
import cn.welnetor.jraf.web.AbstractReqData;

import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.jdom.Document;
import org.jdom.Element;

public final class ActionDocumentBuilder
{
	/**
	 * Page size text used when neither a PageSize parameter nor a PageSize session attribute is
	 * present; it is read on each call, so reassigning it changes every later document.
	 */
	public static String defaultPageSize = "10";

	/**
	 * 根据Action的配置信息构建xml文档对象，并将请求中提交的数据填充到xml文档的Request节点下Data节点中。
	 * 
	 * @param sysName
	 *            子系统代码
	 * @param oprId
	 *            操作代码
	 * @param action
	 *            操作的方法代码
	 * @param req
	 *            HTTP请求对象
	 * @return xml文档对象
	 */
	public static Document getActionDocument(String sysName, String oprId,
			String action, HttpServletRequest req)
	{
		// All three identifiers must be non-empty; otherwise no document is built and the caller
		// gets null, as it also does when the action is not configured.
		if(StringUtil.isEmpty(sysName)
				|| StringUtil.isEmpty(oprId) 
				|| StringUtil.isEmpty(action))
		{
			return null;
		}
		Element actionNode = null;
		String oldAction = null;
		if (null != action)
		{
			actionNode = ConfigDocument.getActionElement(sysName, oprId, action);
		}
		else
		{
			return null;
		}
		if (null == actionNode)
		{
			return null;
		}
		// An old attribute of the form opr.action redirects to another action of the same
		// subsystem: with at least two dot-separated tokens, the first is the operation and the
		// second the action whose config is used from here on; for old="X.Y.Z" only X and Y are
		// used, and a single token leaves the config unchanged.
		oldAction = actionNode.getAttributeValue("old");
		if (null != oldAction)
		{
			StringTokenizer st = new StringTokenizer(oldAction, ".");
			if (st.countTokens() > 1)
			{
				actionNode = ConfigDocument.getActionElement(sysName, st
						.nextToken(), st.nextToken());
			}
		}
		String base = actionNode.getAttributeValue("base"); // 继承
		// The skeleton still carries the requested oprId and action, not the redirected ones; the
		// redirect is only recorded as the old attribute on the Action node, while base is read
		// from the redirected config.
		Document actionDoc = buildDocument(sysName, oprId, action, req);
		Element root = actionDoc.getRootElement();
		Element actionElement = root.getChild("Action");
		Element requestElement = root.getChild("Request");
		if (StringUtil.isNotEmpty(oldAction))
		{
			actionElement.setAttribute("old", oldAction);
		}
		if (StringUtil.isNotEmpty(base))
		{
			actionElement.setAttribute("base", base);
		}
		Element reqElement = null;
		// Without base the action's own Request Field list drives the Data node; with base,
		// buildRequestData searches the Query, Request and Table configs in that order.
		if (StringUtil.isEmpty(base))
		{
			// 当前Action的Request节点
			Element reqConfigNode = actionNode.getChild("Request");
			// 获得请求提交的数据，并构造成Data节点
			reqElement = buildDataElement(null != reqConfigNode ? reqConfigNode
					.getChildren("Field")
					: null, req, false);
		}
		else
		{
			reqElement = buildRequestData(sysName, actionNode, req);
		}
		// The empty Data from buildDocument is removed before the filled one is added, so Request
		// ends with a single Data.
		requestElement.removeChildren("Data");
		requestElement.addContent(reqElement);
		return actionDoc;
	}

	/**
	 * 从HTTP请求对象中获取sysName、oprId和action，调用getActionDocument方法创建xml对象。
	 * 
	 * @param req
	 *            HTTP请求对象
	 * @return getActionDocument方法创建的xml对象。
	 */
	public static Document getDocumentFromRequest(HttpServletRequest req)
	{
		String sysName;
		String oprId;
		String action;
		try
		{
			// The oprID, actions and sysName parameters are each passed through Crypto.decode with
			// the request; if any decode throws, the stack trace is printed and null is returned
			// before any config lookup.
			oprId = Crypto.decode(req, HttpRequestProxy.getParameter(req, "oprID"));
			action = Crypto.decode(req, HttpRequestProxy.getParameter(req, "actions"));
			sysName = Crypto.decode(req, HttpRequestProxy.getParameter(req, "sysName"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		// When proc.check.action.attr is given, the action must pass
		// ConfigDocument.checkActionAttrFlag for that value or null is returned; without the
		// parameter no check is made.
		String sAttr = HttpRequestProxy.getParameter(req, "proc.check.action.attr");
		if(StringUtil.isNotEmpty(sAttr))
		{
			if(!ConfigDocument.checkActionAttrFlag(sysName, oprId, action, sAttr))
			{
				return null;
			}
		}
		return getActionDocument(sysName, oprId, action, req);
	}

	/**
	 * 根据Action的配置信息构建xml文档对象，并将请求中提交的数据填充到xml文档的Request节点下Data节点中。
	 * 
	 * @param req
	 *            HTTP请求对象
	 * @param actionNode
	 *            Action的配置元素
	 * @param sysName 子系统名称
	 * @param oprId1 操作代码
	 * @param action1 Action方法名称
	 * @param old Action方法的old属性
	 * @return xml文档对象
	 */
	private static final Document buildActionDocument(HttpServletRequest req,
			Element actionNode, String sysName, String oprId1, String action1, String old)
	{
		// Same steps as the tail of getActionDocument, but the action config and old value come
		// from the caller instead of being looked up here.
		String base = actionNode.getAttributeValue("base"); // 继承
		Document actionDoc = buildDocument(sysName, oprId1, action1, req);
		Element root = actionDoc.getRootElement();
		Element actionElement = root.getChild("Action");
		Element requestElement = root.getChild("Request");
		if (StringUtil.isNotEmpty(old))
		{
			actionElement.setAttribute("old", old);
		}
		if (StringUtil.isNotEmpty(base))
		{
			actionElement.setAttribute("base", base);
		}
		Element reqElement = null;
		if (StringUtil.isEmpty(base))
		{
			// 当前Action的Request节点
			Element reqConfigNode = actionNode.getChild("Request");
			// 获得请求提交的数据，并构造成Data节点
			reqElement = buildDataElement(null != reqConfigNode ? reqConfigNode
					.getChildren("Field")
					: null, req, false);
		}
		else
		{
			reqElement = buildRequestData(sysName, actionNode, req);
		}
		requestElement.removeChildren("Data");
		requestElement.addContent(reqElement);
		return actionDoc;
	}

	/**
	 * 从请求中获取分页信息，并创建PageInfo节点。如果没有取到，默认页码是1，每页的记录数是defaultPageSize。
	 * 
	 * @param req
	 *            HTTP请求对象
	 * @return PageInfo节点
	 */
	private static final Element buildPageInfo(HttpServletRequest req)
	{
		Element pageEle = new Element("PageInfo");
		String sPN = "1";
		String sPS = ActionDocumentBuilder.defaultPageSize;
		// Without a request the page defaults to number 1 and defaultPageSize, and no sort nodes
		// are added.
		if (null == req)
		{
			pageEle.addContent(new Element("PageNo").setText(sPN));
			pageEle.addContent(new Element("PageSize").setText(sPS));
			return pageEle;
		}
		sPN = req.getParameter("PageNo");
		if (StringUtil.isEmpty(sPN))
		{
			sPN = "1";
		}
		pageEle.addContent(new Element("PageNo").setText(sPN));
		sPS = req.getParameter("PageSize");
		// PageSize falls back first to a PageSize session attribute, which must be a String, then
		// to defaultPageSize; getSession() creates a session if none exists. Example: PageNo=3
		// with no PageSize and a session PageSize of "20" gives PageNo 3 and PageSize 20.
		if (StringUtil.isEmpty(sPS))
		{
			// 先检查Session中是否有用户设置的分页大小，没有就使用默认的分页大小
			if (null != req.getSession().getAttribute("PageSize"))
			{
				sPS = (String) req.getSession().getAttribute("PageSize");
			}
			else
			{
				sPS = ActionDocumentBuilder.defaultPageSize;
			}
		}
		pageEle.addContent(new Element("PageSize").setText(sPS));
        // Sort nodes appear only when their parameters are non-empty, and their text is passed
        // through unchanged.
        String sSortField = req.getParameter("SortField");
		if(StringUtil.isNotEmpty(sSortField))
		{
			pageEle.addContent(new Element("SortField").setText(sSortField));
		}
        String sSortDir = req.getParameter("SortDir");
		if(StringUtil.isNotEmpty(sSortDir))
		{
			pageEle.addContent(new Element("SortDir").setText(sSortDir));
		}
		return pageEle;
	}

	/**
	 * 根据配置中需要通过Session传递的字段，创建Session节点。
	 * 
	 * @param session
	 *            HTTP请求对应的Session对象
	 * @param s 子系统名称
	 * @return Session节点
	 */
	private static final Element buildSessionElement(HttpSession session, String s)
	{
		Element root = new Element("Session");
		// 全局的session传递
		Element gsconfig = ConfigDocument.getGlobalSessionNode();
		// 局部的session传递
		Element lsconfig = ConfigDocument.getSessionNode(s);
		List globals = null;
		if (gsconfig != null)
		{
			globals = gsconfig.getChildren("Field");
		}
		// Global fields are copied first, each named by its name attribute and carrying the
		// session attribute's toString value; fields whose session attribute is null are skipped,
		// and a name listed twice here yields two elements.
		if (globals != null)
		{
			for (int i = 0; i < globals.size(); i++)
			{
				Element field = (Element) globals.get(i);
				// 要传递的字段的名字
				String fieldName = field.getAttribute("name").getValue();
				// 从Session中获得到值
				if (null == session.getAttribute(fieldName)) continue;
				String value = session.getAttribute(fieldName).toString();
				Element e = new Element(fieldName);
				e.setText(value);
				root.addContent(e);
			}
		}
		if (lsconfig != null)
		{
			List locals = lsconfig.getChildren("Field");
			if (locals == null)
			{
				return root;
			}
			for (int i = 0; i < locals.size(); i++)
			{
				Element field = (Element) locals.get(i);
				String fieldName = field.getAttribute("name").getValue();
				if (null == session.getAttribute(fieldName)) continue;
				// A subsystem field is added only if no element of that name exists yet, so on a
				// name clash the global value wins.
				if (null == root.getChild(fieldName))
				{
					String value = session.getAttribute(fieldName).toString();
					Element e = new Element(fieldName);
					e.setText(value);
					root.addContent(e);
				}
			}
		}
		return root;
	}

	/**
	 * 从请求中获取数据，构建Data节点
	 * 
	 * @param s
	 *            子系统名称
	 * @param actionNode
	 *            Action配置元素
	 * @param httpreq
	 *            HTTP请求对象
	 * @return Data节点
	 */
	private static final Element buildRequestData(String s, Element actionNode,
			HttpServletRequest httpreq)
	{
		Element result = null;
		// Field sources are tried in a fixed order: a non-empty Query field list, then a non-empty
		// Request field list, then the Table config.
		Element queryNode = actionNode.getChild("Query");
		if (null != queryNode && 0 < queryNode.getChildren("Field").size())
		{
			return buildDataElement(queryNode.getChildren("Field"), httpreq, false);
		}
		Element requestNode = actionNode.getChild("Request");
		if (null != requestNode
				&& 0 < requestNode.getChildren("Field").size())
		{
			return buildDataElement(requestNode.getChildren("Field"), httpreq, false);
		}
		Element child = actionNode.getChild("Table");
		// A Table with a name attribute points to one table config. Without it, each child of
		// Table names a table and their Data nodes are merged into the first one in order, so a
		// Table with no children yields null.
		if (StringUtil.isEmpty(child.getAttributeValue("name")))
		{
			Element childElement = null;
			List tables = child.getChildren();
			if(null != tables)
			{
				for(int i = 0;i < tables.size();i++)
				{
					childElement = buildFieldData(ConfigDocument
							.getTableElement(s, ((Element)tables.get(i)).getAttributeValue("name")), 
							httpreq);
					if(null == result)
					{
						result = childElement;
					}
					else
					{
						List child1 = childElement.getChildren();
						if(null != child1)
						{
							for(int j = 0;j < child1.size();j++)
							{
								// Children are cloned because a JDOM element already attached to
								// another Data cannot be added to a second parent.
								result.addContent((Element)((Element)child1.get(j)).clone());
							}
						}
					}
				}
			}
		}
		else
		{
			result = buildFieldData(ConfigDocument.getTableElement(s, child
					.getAttributeValue("name")), httpreq);
		}
		return result;
	}

	/**
	 * 根据配置信息和请求中提交的数据构建Data对象。
	 * 
	 * @param fe
	 *            表配置元素
	 * @param httpreq
	 *            HTTP请求对象
	 * @return Data对象
	 */
	private static final Element buildFieldData(Element fe, HttpServletRequest httpreq)
	{
		Element result = buildDataElement(fe.getChildren("Field"), httpreq, false);
		// Every value of the request parameter named by the table's pk attribute is appended after
		// the fields; for pk="id" and id=5&id=7, two id elements with 5 and 7 are added.
		String pk = fe.getAttributeValue("pk");
		if (null != pk && null != httpreq)
		{
			String[] aPks = httpreq.getParameterValues(pk);
			if (null != aPks)
			{
				for (int l = 0; l < aPks.length; l++)
				{
					Element pkEle = new Element(pk);
					pkEle.setText(aPks[l]);
					result.addContent(pkEle);
				}
			}
		}
		return result;
	}

	/**
	 * 根据配置信息和请求中提交的数据构建Data对象。
	 * 
	 * @param fe
	 *            Action配置元素
	 * @param httpreq
	 *            HTTP请求对象
	 * @return Data对象
	 */
	private static final Element buildRequestFields(Element fe, HttpServletRequest httpreq)
	{
		// 当前Action的Request节点
		Element reqTem = fe.getChild("Request");
		// 获得请求提交的数据，并构造成Data节点
		return buildDataElement(null != reqTem ? reqTem.getChildren("Field")
				: null, httpreq, false);
	}

	/**
	 * 从请求中获取数据，构建Data节点
	 * 
	 * @param fields 请求字段信息
	 * @param httpreq HTTP请求对象
	 * @param bEmptyContainer 为true时，请求中没有的字段不填充默认值和生成值
	 * @return Data节点
	 */
	private static final Element buildDataElement(List fields,
			HttpServletRequest httpreq, boolean bEmptyContainer)
	{
		Element dataElement = new Element("Data");
		// With no field list or no request the Data node stays empty, so an action without a
		// Request config still gets an empty Data.
		if (null == fields || null == httpreq)
		{
			return dataElement;
		}

		for (int i = 0; i < fields.size(); i++)
		{
			Element fieldE = (Element) fields.get(i);
			String fieldName = fieldE.getAttributeValue("name");
			String fieldType = fieldE.getAttributeValue("type");
			String gen = fieldE.getAttributeValue("gen");
			String defaultVal = fieldE.getAttributeValue("defaultval");
			// File fields are filled only from a FileUploadRequest: every uploaded file whose
			// field name matches becomes one element with name, ext and size attributes and
			// getValue as text. On a plain request the field adds nothing.
			if ("file".equals(fieldType))
			{
				if ((Object) httpreq instanceof FileUploadRequest)
				{
					UploadedFileList fList = ((FileUploadRequest) (Object) httpreq).getUploadedFiles();
					if (null != fList)
					{
						for (int j = 0; j < fList.size(); j++)
						{
							UploadedFile f = fList.get(j);
							if (!fieldName.equals(f.getFieldName()))
							{
								continue;
							}
							String fName = f.getFileName();
							String fExt = f.getExtension();
							long fSize = f.getSize();
							Element e = new Element(fieldName);
							e.setAttribute("name", fName);
							e.setAttribute("ext", fExt);
							e.setAttribute("size", String.valueOf(fSize));
							e.setText(f.getValue());
							dataElement.addContent(e);
						}
					}
				}
			}
			else if ("reqcustom".equals(fieldType))
			{
				// A reqcustom field names an AbstractReqData class that is instantiated anew for
				// each field and writes its own elements into dataElement; any failure, including
				// a missing class, is printed and the loop moves on to the next field.
				String reqClass = fieldE.getAttributeValue("reqclass");
				try
				{
					AbstractReqData req = (AbstractReqData) Class.forName(
							reqClass).newInstance();
					req.getRequestData(dataElement, fieldE, httpreq);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Each submitted value becomes its own element, so a multi-valued parameter gives
				// repeated elements; an empty value still yields an element with empty text and is
				// not replaced by the default.
				String[] reqValues = httpreq.getParameterValues(fieldName);
				if (null != reqValues)
				{
					for (int k = 0; k < reqValues.length; k++)
					{
						Element e = new Element(fieldName);
						String fieldV = reqValues[k];
						// For long fields the strings true and false become 1 and 0; other values
						// pass unchanged.
						if ("long".equals(fieldType))
						{
							if ("true".equals(fieldV))
							{
								fieldV = "1";
							}
							if ("false".equals(fieldV))
							{
								fieldV = "0";
							}
						}
	                    else if("Timestamp".equals(fieldType))
						{
	                        // Timestamp values get the ISO-style T separator replaced by a space.
	                        // A non-empty gen then shifts the value with nextday or preday, and
	                        // gen is recorded as an attribute even when it names neither rule.
	                        fieldV = fieldV.replace('T', ' ');
	                        if(StringUtil.isNotEmpty(fieldV) && StringUtil.isNotEmpty(gen))
	                        {
	                            if("nextday".equals(gen))
	                            {
	                                fieldV = DatetimeUtil.getNextDay(fieldV);
	                            }
	                            else if("preday".equals(gen))
	                            {
	                                fieldV = DatetimeUtil.getPreDay(fieldV);
	                            }
	                            e.setAttribute("gen", gen);
	                        }
						}
						e.setText(fieldV);
						dataElement.addContent(e);
					}
				}
				else
				{
					// Unless bEmptyContainer is set, a missing parameter falls back to defaultval,
					// marked with default="true". Only when there is no defaultval is the gen rule
					// used, and a gen rule that resolves to null adds nothing.
					if(!bEmptyContainer)
					{
						if(StringUtil.isNotEmpty(defaultVal))
						{
							Element nullE = new Element(fieldName);
							nullE.setAttribute("default", "true");
							nullE.setText(defaultVal);
							dataElement.addContent(nullE);
						}
						else if (!StringUtil.isEmpty(gen))
						{
							// reqValues是null时，按gen规则生成值（日期、时间、session或IP）
							Object obj = resolveSpecialValue(gen, httpreq);
							if (null != obj)
							{
								Element e = new Element(fieldName);
								e.setText(obj.toString());
								dataElement.addContent(e);
							}
						}
					}
				}
			}
		}
		return dataElement;
	}

	/**
	 * 构建表单数据xml文档对象
	 * 
	 * @return 表单数据xml文档对象
	 */
	public static Document createEmptyDocument()
	{
		// All three identifiers are empty strings, and with no request there is no Session node
		// and paging is the default.
		return buildDocument("", "", "", null);
	}

	/**
	 * 根据HTTP请求对象构建表单数据xml文档对象
	 * 
	 * @param req
	 *            HTTP请求对象
	 * @return 表单数据xml文档对象
	 */
	public static Document createDocumentForRequest(HttpServletRequest req)
	{
		return buildDocument("", "", "", req);
	}

	/**
	 * Skeleton for known identifiers without a request: no Session node, no client attributes, and
	 * PageInfo with page 1 and defaultPageSize.
	 */
	public static Document createDocument(String sSysName, String sOprId, String sAction)
	{
		return buildDocument(sSysName, sOprId, sAction, null);
	}

	/**
	 * 构建表单数据xml文档对象，添加SysName、OprID、Action、Ver、Session、Request（含分页信息）和Response等节点。
	 * 
	 * @param sSysName
	 * @param sOprId
	 * @param sAction
	 * @param req
	 *            HTTP请求对象。如为null,则不添加Session节点和请求属性，使用默认的分页信息。
	 * @return 表单数据xml文档对象
	 */
	public static Document buildDocument(String sSysName, String sOprId,
			String sAction, HttpServletRequest req)
	{
		Element root = new Element("DataPacket");
		Document doc = new Document(root);
		
		root.addContent(new Element("SysName").setText(sSysName));
		root.addContent(new Element("OprID").setText(sOprId));
		root.addContent(new Element("Action").setText(sAction));
		Element vers = new Element("Ver");
		try
		{
			// getVersionInfo returns a flat array of name/value pairs: each even index names a
			// child of Ver and the next index is its text, with null written as empty. Any
			// exception, including one from an odd-length array, replaces the whole content of Ver
			// with the exception message.
			String[] verCodes = new SubSystemLoader().getVersionInfo(0, sSysName);
			for (int i = 0; i < verCodes.length; i += 2)
			{
				vers.addContent(new Element(verCodes[i]).setText(null == verCodes[i + 1] ? "" : verCodes[i + 1]));
			}
		}
		catch (Exception e)
		{
			vers.setText(e.getMessage());
		}
		root.addContent(vers);
		// 构建局部和全局的session传递
		if (req != null) root.addContent(buildSessionElement(req.getSession(), sSysName));
		// 获取Request节点
		Element reqElement = new Element("Request");
		// 添加Data节点，addContent返回的是Request节点本身
		Element dataElement = reqElement.addContent(new Element("Data"));
		// 获取分页信息 
		dataElement.addContent(buildPageInfo(req));
		if (null != req)
		{
			// ip is always set from the remote address; client_id, app_name and api_source come
			// from request attributes, which must be Strings, and are added only when set.
			reqElement.setAttribute("ip", req.getRemoteAddr());
			String client_id = (String) req.getAttribute("client_id");
			if(null != client_id)
			{
				reqElement.setAttribute("client_id", client_id);
			}
			String app_name = (String) req.getAttribute("app_name");
			if(null != app_name)
			{
				reqElement.setAttribute("app_name", app_name);
			}
			String api_source = (String) req.getAttribute("api_source");
			if(null != api_source)
			{
				reqElement.setAttribute("api_source", api_source);
			}
		}
		root.addContent(reqElement);
		// 初始化响应Response
		Element resElement = new Element("Response").setAttribute("result",
				"-1");
		// The Response starts as result -1 with empty Hint and Error nodes.
		resElement.addContent(new Element("Hint"));
		resElement.addContent(new Element("Error"));
		root.addContent(resElement);
		return doc;
	}

	/**
	 * Maps a gen rule to a value. sysdate, systime and datetime come from DatetimeUtil; session.X
	 * reads session attribute X, so "session.userId" reads userId because substring(8) drops the
	 * 8-character prefix; ip gives the remote address. With no request the last two give null, as
	 * does any unknown rule.
	 */
	private static final Object resolveSpecialValue(String genRule,
			HttpServletRequest req)
	{
		Object obj = null;
		if ("sysdate".equals(genRule))
		{
			obj = DatetimeUtil.getCurrentDate();
		}
		else if ("systime".equals(genRule))
		{
			obj = DatetimeUtil.getCurrentTime();
		}
		else if ("datetime".equals(genRule))
		{
			obj = DatetimeUtil.getNow(null);
		}
		else if (null != genRule && genRule.startsWith("session."))
		{
			genRule = genRule.substring(8);
			if (null != req)
				obj = req.getSession().getAttribute(genRule);
		}
		else if ("ip".equals(genRule))
		{
			if (null != req)
				obj = req.getRemoteAddr();
		}
		return obj;
	}
}
