/*
 * Serves JSON actions only to callers that hold an OAuth principal with a user element, or to
 * actions that ConfigDocument marks as not needing login. For a logged-in principal, each child of
 * the user element is copied into the session as a name/text attribute. A URI ending in ".json" is
 * parsed so its last three path segments supply sysName, oprID and actions through a request
 * wrapper. Admitted requests are tagged "oauth" and passed to the parent JSON servlet. Others get
 * an error package "00013" built for the same identifiers and written as JSON.
 */
package cn.welnetor.jraf.web;

import cn.welnetor.jraf.auth.OAuthPrincipal;
import cn.welnetor.jraf.impl.ActionDocumentBuilder;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.JsonUtil;
import cn.welnetor.jraf.util.XmlDocPkgUtil;

import java.io.IOException;
import java.security.Principal;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jdom.Document;
import org.jdom.Element;

public final class OAuthJsonProcesserServlet extends JsonProcesserServlet
{
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException 
	{
		boolean isLogin = false;
		final Principal uc = req.getUserPrincipal();
		if(null != uc && uc instanceof OAuthPrincipal)
		{
			final Element usrElem = ((OAuthPrincipal)uc).getUserEle();
			if(null != usrElem)
			{
				isLogin = true;
				HttpSession sess = req.getSession();
				// An element with several children of the same name leaves only the last one's
				// text in the session.
				List choc = usrElem.getChildren();
				for(int i = 0; i < choc.size(); i++)
				{
					Element e = (Element)choc.get(i);
					sess.setAttribute(e.getName(), e.getText());
				}
			}
		}
		
		// Must come before the first getParameter call below, since the container decodes request
		// parameters only once.
		req.setCharacterEncoding("UTF-8");
		//if requestUrl is ends with ".json" then parse url to set three params
		HttpServletRequest reqVar = req;
		String uri = req.getRequestURI();
		if(null != uri && uri.toLowerCase().endsWith(".json"))
		{
			String[] arrStr = uri.split("/");
			// Example: "/app/sys/opr/query.json" splits into five parts, giving sysName "sys",
			// oprID "opr" and actions "query" once the five characters ".json" are cut.
			// "/opr/query.json" splits into only three parts, so the values come from ordinary
			// parameters.
			if(arrStr.length > 3)
			{
				final String sysName = arrStr[arrStr.length-3];
				final String oprID = arrStr[arrStr.length-2];
				String str = arrStr[arrStr.length-1];
				final String actions = str.substring(0, str.length()-5);
				
				reqVar = new HttpServletRequestWrapper(req)
				{
					@Override
					public String getParameter(String name) 
					{
						// Only these three names are overridden; getParameterMap and
						// getParameterValues still return the original request's values.
						if("sysName".equals(name))
							return sysName;
						if("oprID".equals(name))
							return oprID;
						if("actions".equals(name))
							return actions;	
						return super.getParameter(name);
					}	
				};
			}
		}
		
		String sysName = reqVar.getParameter("sysName");
		String oprID = reqVar.getParameter("oprID");
		String action = reqVar.getParameter("actions");
		if(isLogin || ConfigDocument.checkActNoLoginFlag(sysName, oprID, action))
		{
			reqVar.setAttribute("proc.check.action.attr", "oauth");	
			reqVar.setAttribute("api_source", "oauth");
			super.doGet(reqVar, response);
		}else
		{
			Document reqDoc = ActionDocumentBuilder.createDocument(sysName, oprID, action);
			new XmlDocPkgUtil(reqDoc).writeErrorMsg("00013", "Not Logged In");
			response.getWriter().print(JsonUtil.toJson(reqDoc));	
		}
	}

}
