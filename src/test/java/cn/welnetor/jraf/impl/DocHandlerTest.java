package cn.welnetor.jraf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.welnetor.jraf.auth.OAuthPrincipal;
import cn.welnetor.jraf.db.BasicOperation;
import cn.welnetor.jraf.db.BasicQuery;
import cn.welnetor.jraf.test.BehindGate;
import cn.welnetor.jraf.test.TestDb;
import cn.welnetor.jraf.web.OAuthJsonProcesserServlet;

import java.io.IOException;
import java.security.Principal;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jdom.Document;
import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Behind the licence gate: BasicQuery/BasicOperation results of real requests written by AjaxRequestProcessor
 * and JsonDocHandler as handleRequest hands them over (Flow target, or the failed packet); an OAuth user.
 */
public class DocHandlerTest {

	private static String base;
	private static String bananaId;

	/** Runs the request's action past the gate and hands the packet to the handler */
	static final class Past extends HttpServlet {
		private final BaseDocHandler handler;
		private final String type;

		Past(BaseDocHandler handler, String type) {
			this.handler = handler;
			this.type = type;
		}

		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException {
			res.setContentType(type);
			try {
				Document doc = ActionDocumentBuilder.getDocumentFromRequest(req);
				if ("add".equals(req.getParameter("actions"))) {
					doc = new BasicOperation().doPost(doc);
					handler.showError(req, res, doc, null, doc.getRootElement().getChild("Response").getChild("Error").getValue());
				} else {
					handler.forward2(req, res, new BasicQuery().doPost(doc), "/demo/list.jsp", "0");
				}
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

	/** Stands in for the auth layer: an OAuthPrincipal of user u1 */
	public static final class OAuthUser implements Filter {
		public void init(FilterConfig config) {
		}

		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
			chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) req) {
				public Principal getUserPrincipal() {
					OAuthPrincipal user = new OAuthPrincipal();
					user.setUserEle(new Element("user").addContent(new Element("userid").setText("u1")));
					return user;
				}
			}, res);
		}

		public void destroy() {
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// the rows get their keys from the program's counter, as an add does
		TestDb.sql("DELETE FROM demo_item");
		Document add = TestDb.packet("demo", "item", "add", "u1");
		add.getRootElement().getChild("Request").getChild("Data").addContent(new Element("name").setText("apple"))
				.addContent(new Element("qty").setText("5")).addContent(new Element("name").setText("banana"))
				.addContent(new Element("qty").setText("7"));
		List keys = new BasicOperation().doPost(add).getRootElement().getChild("Response").getChild("Data").getChildren("Record");
		bananaId = ((Element) keys.get(1)).getChildText("id");
		ServletContextHandler ctx = BehindGate.context();
		ctx.addServlet(new ServletHolder(new Past(new AjaxRequestProcessor(), "text/xml; charset=GBK")), "/ajax");
		ctx.addServlet(new ServletHolder(new Past(new JsonDocHandler(), "application/json;charset=UTF-8")), "/json");
		ctx.addFilter(OAuthUser.class, "*.json", EnumSet.of(DispatcherType.REQUEST));
		ctx.addServlet(OAuthJsonProcesserServlet.class, "*.json");
		base = BehindGate.start(ctx);
	}

	private static String get(String path, String charset) throws Exception {
		return new String(BehindGate.body(BehindGate.send(base + path, null, null)), charset);
	}

	@Test
	public void queryResultAsXmlAndJson() throws Exception {
		String q = "?sysName=demo&oprID=item&actions=list&PageSize=1&SortField=qty&SortDir=desc";
		String xml = get("/ajax" + q, "GBK");
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"GBK\"?>") && xml.contains("<Response result=\"0\">"));
		assertTrue(xml, xml.contains("<PageInfo><RecordCount>2</RecordCount><PageCount>2</PageCount>"));
		assertTrue(xml, xml.contains("<Record><id>" + bananaId + "</id><name>banana</name><qty>7</qty></Record>"));
		assertTrue(xml, xml.contains("<Forward><ftype>0</ftype><forward>/demo/list.jsp</forward></Forward>"));
		assertEquals("{\"result\":\"0\",\"Forward\":{\"ftype\":\"0\",\"forward\":\"/demo/list.jsp\"},"
				+ "\"PageInfo\":{\"RecordCount\":\"2\",\"PageCount\":\"2\",\"PageSize\":\"1\",\"PageNo\":\"1\"},"
				+ "\"Data\":[{\"id\":\"" + bananaId + "\",\"name\":\"banana\",\"qty\":\"7\"}]}", get("/json" + q, "UTF-8"));
	}

	@Test
	public void errorPacketAsXmlAndJson() throws Exception {
		String q = "?sysName=demo&oprID=item&actions=add&name=pear&qty=many";
		String xml = get("/ajax" + q, "GBK");
		assertTrue(xml, xml.contains("<Response result=\"-1\"><Hint /><Error><Msg code=\"00104\">\u65b0\u589e\u6570\u636e\u5931\u8d25</Msg></Error>"));
		assertEquals("{\"result\":\"-1\",\"error_code\":\"00104\",\"error_description\":\"\u65b0\u589e\u6570\u636e\u5931\u8d25\"}",
				get("/json" + q, "UTF-8"));
	}

	@Test
	public void oauthUserIsLoggedInAndNeedsOauthActions() throws Exception {
		// the user in the session skips the user-limit check: the subsystem check refuses with its message
		String json = get("/demo/item/all.json", "UTF-8");
		assertTrue(json, json.startsWith("{\"result\":\"-1\",\"error_description\":\"") && json.contains("no valid licence is installed"));
		// logged in, but list has no oauth="true"
		assertTrue(get("/demo/item/list.json", "UTF-8").contains("\"error_code\":\"00001\""));
	}
}
