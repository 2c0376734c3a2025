/*
 * STAND-IN for the EJB 2.x container (the application server) that JRAF's session beans and the
 * Sequence CMP entity were deployed in; no such host is on these machines. It is an in-JVM
 * javax.naming.InitialContextFactory, named by jndi.factory in cn/welnetor/jraf/util/config.properties,
 * whose context holds:
 *   ejb/JrafConfigs, ejb/SequenceSession  remote homes of the stateless beans JrafConfigBean and
 *       SequenceSessionBean: the first create() makes the bean and calls setSessionContext and ejbCreate
 *       as a container does; create() answers a remote object calling that pooled bean one call at a
 *       time (arguments passed by reference, no RMI);
 *   ejb/SequenceLocal  local home of the Sequence entity (SequenceBean, pk name, field index) whose
 *       state is the table jraf_ejb_sequence (WEB-INF/sql/jraf.sql), reached through DBConnection
 *       (welnetor.database); a business call loads the row FOR UPDATE, runs the bean's method and
 *       stores it in one transaction;
 *   java:comp/env/blockSize = 10, java:comp/env/retryCount = 5  SequenceSessionBean's env-entries.
 * While a bean is set up, the thread's context class loader shows config.properties as jndi.properties,
 * so the bean's own new InitialContext() is this context. deploy() binds the home of another session
 * bean (e.g. one implementing EJBAction for an Operation@jndi). No pooling, passivation or security.
 */
package cn.welnetor.jraf.stub.ejb;

import cn.welnetor.jraf.db.DBConnection;
import cn.welnetor.jraf.ejb.bean.JrafConfigBean;
import cn.welnetor.jraf.ejb.bean.SequenceBean;
import cn.welnetor.jraf.ejb.bean.SequenceSessionBean;
import cn.welnetor.jraf.util.Constants;

import com.sunline.jraf.ejb.interfaces.JrafConfigs;
import com.sunline.jraf.ejb.interfaces.JrafConfigsHome;
import com.sunline.jraf.ejb.interfaces.SequenceLocal;
import com.sunline.jraf.ejb.interfaces.SequenceLocalHome;
import com.sunline.jraf.ejb.interfaces.SequenceSession;
import com.sunline.jraf.ejb.interfaces.SequenceSessionHome;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.ejb.EntityContext;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.SessionBean;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public final class EjbContainer implements InitialContextFactory {

	private static final Hashtable NAMES = new Hashtable();

	/** Context class loader while a bean is set up: its jndi.properties is config.properties. */
	private static final ClassLoader BEANS = new ClassLoader(EjbContainer.class.getClassLoader()) {
		public Enumeration<URL> getResources(String name) throws IOException {
			return super.getResources("jndi.properties".equals(name) ? Constants.JNDI_PATH : name);
		}
	};

	static {
		NAMES.put("java:comp/env/blockSize", Integer.valueOf(10));
		NAMES.put("java:comp/env/retryCount", Integer.valueOf(5));
		deploy("ejb/JrafConfigs", JrafConfigsHome.class, JrafConfigs.class, JrafConfigBean.class);
		deploy("ejb/SequenceSession", SequenceSessionHome.class, SequenceSession.class, SequenceSessionImpl.class);
		NAMES.put("ejb/SequenceLocal", Proxy.newProxyInstance(SequenceLocalHome.class.getClassLoader(), new Class[] { SequenceLocalHome.class },
				new SequenceEntity(null)));
	}

	/**
	 * Binds at jndiName the remote home of a stateless session bean (public, no-arg): its pool is one
	 * instance of beanClass, set up at the first create(); remote objects call it one call at a time.
	 */
	public static void deploy(String jndiName, Class home, final Class remote, final Class beanClass) {
		NAMES.put(jndiName, Proxy.newProxyInstance(home.getClassLoader(), new Class[] { home }, new InvocationHandler() {
			private Object bean;

			public synchronized Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				if (null == bean) {
					Object b = beanClass.getDeclaredConstructor().newInstance();
					Thread t = Thread.currentThread();
					ClassLoader old = t.getContextClassLoader();
					t.setContextClassLoader(BEANS);
					try {
						((SessionBean) b).setSessionContext(null);
						call(b, "ejbCreate", null, null);
					} finally {
						t.setContextClassLoader(old);
					}
					bean = b;
				}
				final Object target = bean;
				return Proxy.newProxyInstance(remote.getClassLoader(), new Class[] { remote }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						synchronized (target) {
							return call(target, m.getName(), m.getParameterTypes(), args);
						}
					}
				});
			}
		}));
	}

	public Context getInitialContext(Hashtable env) throws NamingException {
		return new InitialContext(true) {
			public Object lookup(String name) throws NamingException {
				Object o = NAMES.get(name);
				if (null == o) {
					throw new NameNotFoundException(name);
				}
				return o;
			}

			public void close() {
			}
		};
	}

	static Object call(Object bean, String name, Class[] types, Object[] args) throws Throwable {
		try {
			return bean.getClass().getMethod(name, types).invoke(bean, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** The concrete session class the container makes of the abstract SequenceSessionBean. */
	public static final class SequenceSessionImpl extends SequenceSessionBean {
		public void ejbCreate() {
		}

		public void ejbActivate() {
		}

		public void ejbPassivate() {
		}

		public void ejbRemove() {
		}
	}

	/** The concrete CMP class the container makes of the abstract SequenceBean. */
	public static final class Sequence extends SequenceBean {
		private String name;
		private long index;

		public String getName() {
			return name;
		}

		public void setName(String argName) {
			name = argName;
		}

		public long getIndex() {
			return index;
		}

		public void setIndex(long argIndex) {
			index = argIndex;
		}

		public void setEntityContext(EntityContext ctx) {
		}

		public void unsetEntityContext() {
		}

		public void ejbRemove() {
		}

		public void ejbActivate() {
		}

		public void ejbPassivate() {
		}

		public void ejbLoad() {
		}

		public void ejbStore() {
		}
	}

	/** SequenceLocalHome (pk null) or the SequenceLocal of row pk. */
	static final class SequenceEntity implements InvocationHandler {
		private final String pk;

		SequenceEntity(String pk) {
			this.pk = pk;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			Sequence bean = new Sequence();
			Connection conn = DBConnection.getConnection(null);
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				if (null == pk) {
					String name = (String) args[0];
					if ("create".equals(m.getName())) {
						bean.ejbCreate(name);
						ps = conn.prepareStatement("INSERT INTO jraf_ejb_sequence (seq_index, name) VALUES (?, ?)");
						ps.setLong(1, bean.getIndex());
						ps.setString(2, name);
						ps.executeUpdate();
					} else {
						ps = conn.prepareStatement("SELECT seq_index FROM jraf_ejb_sequence WHERE name = ?");
						ps.setString(1, name);
						rs = ps.executeQuery();
						if (!rs.next()) {
							throw new ObjectNotFoundException(name);
						}
					}
					return Proxy.newProxyInstance(SequenceLocal.class.getClassLoader(), new Class[] { SequenceLocal.class }, new SequenceEntity(name));
				}
				conn.setAutoCommit(false);
				ps = conn.prepareStatement("SELECT seq_index FROM jraf_ejb_sequence WHERE name = ? FOR UPDATE");
				ps.setString(1, pk);
				rs = ps.executeQuery();
				rs.next();
				bean.setName(pk);
				bean.setIndex(rs.getLong(1));
				Object result = call(bean, m.getName(), m.getParameterTypes(), args);
				DBConnection.releaseConnection(null, ps, rs);
				ps = conn.prepareStatement("UPDATE jraf_ejb_sequence SET seq_index = ? WHERE name = ?");
				ps.setLong(1, bean.getIndex());
				ps.setString(2, pk);
				ps.executeUpdate();
				conn.commit();
				return result;
			} finally {
				DBConnection.releaseConnection(conn, ps, rs);
			}
		}
	}
}
