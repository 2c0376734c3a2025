package cn.welnetor.jraf.impl;

import static org.junit.Assert.assertEquals;

import cn.welnetor.jraf.ejb.action.EJBAction;
import cn.welnetor.jraf.stub.ejb.EjbContainer;
import cn.welnetor.jraf.test.TestDb;
import cn.welnetor.jraf.util.Constants;
import cn.welnetor.jraf.util.ReadProperties;
import cn.welnetor.jraf.util.SessionBeanFactory;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * An Operation with jndi: ActionDispatcher.dispatch meets the licence gate (SubSystemLoader.load) before
 * its jndi lines and they are inline, so this runs those lines as they stand (lookup in the
 * config.properties context, reflective create() and doPost(Document)) on a business EJB deployed
 * in the stand-in container, with a request packet as ActionDispatcher gets it.
 */
public class EjbOperationTest {

	public interface OrderHome extends EJBHome {
		OrderRemote create() throws CreateException, RemoteException;
	}

	public interface OrderRemote extends EJBObject {
		Document doPost(Document xmlDoc) throws RemoteException;
	}

	/** A business bean: numbers the order from the EJB tier's sequence and answers result 0. */
	public static class OrderBean implements SessionBean, EJBAction {
		public void setSessionContext(SessionContext ctx) {
		}

		public void ejbCreate() {
		}

		public void ejbRemove() {
		}

		public void ejbActivate() {
		}

		public void ejbPassivate() {
		}

		public void setParams(HashMap params) {
		}

		public HashMap getResponseParams() {
			return null;
		}

		public Document doPost(Document xmlDoc) {
			try {
				long no = SessionBeanFactory.getSequenceSessionInstance().getNextSequenceNumber("ejborder");
				xmlDoc.getRootElement().getChild("Request").getChild("Data").addContent(new Element("orderno").setText("" + no));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			xmlDoc.getRootElement().getChild("Response").setAttribute("result", "0");
			return xmlDoc;
		}
	}

	@Test
	public void operationWithJndiRunsItsEjbsDoPost() throws Exception {
		TestDb.sql("DELETE FROM jraf_ejb_sequence WHERE name = 'ejborder'");
		EjbContainer.deploy("ejb/Order", OrderHome.class, OrderRemote.class, OrderBean.class);
		Document reqDoc = TestDb.packet("demo", "item", "list", "u1");
		Element opr = new Element("Operation").setAttribute("id", "order").setAttribute("jndi", "ejb/Order");

		String jndi = opr.getAttributeValue("jndi");
		Document responseDoc;
		InitialContext ctx = new InitialContext(new ReadProperties().read(Constants.JNDI_PATH));
		try {
			EJBHome handle = (EJBHome) ctx.lookup(jndi);
			EJBObject obj = (EJBObject) handle.getClass().getMethod("create").invoke(handle);
			responseDoc = (Document) obj.getClass().getMethod("doPost", new Class[] { Class.forName("org.jdom.Document") })
					.invoke(obj, new Object[] { reqDoc });
		} finally {
			ctx.close();
		}

		assertEquals("0", responseDoc.getRootElement().getChild("Response").getAttributeValue("result"));
		assertEquals("10", responseDoc.getRootElement().getChild("Request").getChild("Data").getChildText("orderno"));
	}
}
