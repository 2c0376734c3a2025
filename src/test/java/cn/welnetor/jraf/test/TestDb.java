package cn.welnetor.jraf.test;

import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.FileUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.jdom.Document;
import org.jdom.Element;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * Test helper: the webapp's config (welnetor.xml, index.xml with subsystem demo) outside a container,
 * and MariaDB (jraf on 127.0.0.1, root) bound at java:comp/env/jdbc/jraf through Jetty's JNDI, as
 * WEB-INF/jetty-env.xml binds it; DBConnection reaches it through JndiDBProvider as in the webapp.
 */
public final class TestDb {

	private static boolean done;

	private TestDb() {
	}

	public static synchronized void init() throws Exception {
		if (done) {
			return;
		}
		File web = new File("src/main/webapp").getAbsoluteFile();
		FileUtil.setHomePath(new File(web, "WEB-INF/config").getPath());
		FileUtil.setWebPath(web.getPath());
		MariaDbDataSource ds = new MariaDbDataSource("jdbc:mariadb://127.0.0.1:3306/jraf");
		ds.setUser("root");
		Context comp = (Context) new InitialContext().lookup("java:comp");
		comp.createSubcontext("env").createSubcontext("jdbc").bind("jraf", ds);
		ConfigDocument.initConfigDoc(null, "/WEB-INF/config/index.xml");
		done = true;
	}

	/** Runs plain SQL statements (setup and cleanup of a test's rows) */
	public static void sql(String... statements) throws Exception {
		init();
		Connection conn = ((javax.sql.DataSource) new InitialContext().lookup("java:comp/env/jdbc/jraf")).getConnection();
		try {
			Statement st = conn.createStatement();
			for (int i = 0; i < statements.length; i++) {
				st.execute(statements[i]);
			}
			st.close();
		} finally {
			conn.close();
		}
	}

	/**
	 * A request packet as ActionDocumentBuilder builds it:
	 * DataPacket/{SysName, OprID, Action[@base], Session/userid, Request/{Data, PageInfo}, Response[@result=-1]/{Hint, Error}},
	 * with the base copied from the action's config as ActionDispatcher does.
	 */
	public static Document packet(String sys, String opr, String action, String userid) throws Exception {
		init();
		Element root = new Element("DataPacket");
		root.addContent(new Element("SysName").setText(sys));
		root.addContent(new Element("OprID").setText(opr));
		root.addContent(new Element("Action").setText(action)
				.setAttribute("base", ConfigDocument.getActionElement(sys, opr, action).getAttributeValue("base")));
		root.addContent(new Element("Session").addContent(new Element("userid").setText(userid)));
		Element request = new Element("Request");
		request.addContent(new Element("Data"));
		request.addContent(new Element("PageInfo").addContent(new Element("PageNo").setText("1"))
				.addContent(new Element("PageSize").setText("10")));
		root.addContent(request);
		Element response = new Element("Response").setAttribute("result", "-1");
		response.addContent(new Element("Hint"));
		response.addContent(new Element("Error"));
		root.addContent(response);
		return new Document(root);
	}
}
