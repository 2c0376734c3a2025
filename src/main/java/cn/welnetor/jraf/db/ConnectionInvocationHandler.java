/*
 * Wraps the thread's shared connection in a proxy whose close and commit act only for the handler
 * that first claimed the alias's transaction flag; other proxies on the same thread and alias turn
 * those calls into no-ops, leaving the outermost owner to commit and release.
 */
package cn.welnetor.jraf.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

final class ConnectionInvocationHandler 
			 implements InvocationHandler{

	protected boolean ownsTransaction = true;
	private Object target = null;
	private String database = null;
  
	/**
	 * Must be called before any proxied call, since it sets the target and alias that invoke
	 * relies on.
	 */
	public Object getConnection(String dbname) throws SQLException {		 		
		Connection connTarget = ConnectionDispenser.getConnection(dbname, false);
		ownsTransaction = ConnectionDispenser.transaction(dbname);
        
        
		target = connTarget;
        
		database = dbname;
		
		return Proxy.newProxyInstance(connTarget.getClass().getClassLoader(), 
										new Class [] {java.sql.Connection.class},
										this);
	}
  
	public Object invoke(Object proxy, Method method, Object [] args) throws Throwable{
		Object result = null;
		try {
		if ("close".equals(method.getName())){			
			if (ownsTransaction){				
				ConnectionDispenser.releaseConnection(database );
			}
		} else if ("commit".equals(method.getName())){			
			if (ownsTransaction){
				result = method.invoke(target, args);
			}
		} 
		else{			
			// Every other method, rollback included, goes straight to the real connection.
			result = method.invoke(target, args);
		}
		} catch (InvocationTargetException e) {
			// 连接抛出的SQLException等原样抛给调用者
			throw e.getTargetException();
		}
		return result;
	}
  
}
