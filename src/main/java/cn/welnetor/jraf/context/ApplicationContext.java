/*
 * Static access point for state kept in the framework Session from SessionFactory: the current
 * HTTP request, a session element, and subsystem names tied to call sites. It also caches the web
 * context path and hands out a wrapping counter.
 */
package cn.welnetor.jraf.context;

import cn.welnetor.jraf.util.Session;
import cn.welnetor.jraf.util.SessionFactory;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;

public final class ApplicationContext{
  
  private final static String SESSION_KEY =
      "ApplicationContext.Session";

  private final static String REQUEST_KEY =
      "ApplicationContext.request";
    
    private static String contextPath = null;
    
    private static long counter = 0;

  public final static Session getJrafSession() {
    return SessionFactory.getSession();
  }

  public final static void setSessionNode(Element session) {
    SessionFactory.getSession().put(SESSION_KEY, session);
  }

  public final static void setRequest(final HttpServletRequest request) {
    final Session jrafSession = SessionFactory.getSession();
    jrafSession.put(REQUEST_KEY, request);
    
    // The context path is captured from the first non-null request and never replaced.
    if (null != request && null == contextPath){
    	contextPath = request.getContextPath();
    }
  }
    
    public final static String getContextPath(){
        return contextPath;
    }

  public final static Element getSessionNode() {
    return (Element) SessionFactory.getSession().
        get(SESSION_KEY);
  }

  public final static HttpServletRequest getRequest() {
    return (HttpServletRequest) SessionFactory.getSession().
        get(REQUEST_KEY);
  }
  
  public final static void regSubSys(final String sysName){
  	try{
  		// Frame 0 is this method and frame 1 its caller, so the key is the caller's caller,
  		// matched later by class, method, file and line.
  		final StackTraceElement ste[] = (new Throwable()).getStackTrace();
  		SessionFactory.getSession().put(ste[2], sysName);
  	}catch(Exception e){
  		e.printStackTrace();
  	}
  }
  
  public final static String getSubSys(){
  	try{
  		final StackTraceElement ste[] = (new Throwable()).getStackTrace();
  		// Walks from the innermost frame outward and returns the name registered for the first
  		// frame matching a stored call site, or null if none does.
  		for (int idx=0; idx < ste.length; idx++) {
  			final String subsysName = (String)SessionFactory.getSession().get(ste[idx]);
  			if (null != subsysName)
  				return subsysName;
  		}
  		return null;
  	}catch(Exception e){
  		e.printStackTrace();
  		return null;
  	}
  }
  
  public final static synchronized long getNextNum(){
      // Hands out 0 through 1000000, then starts over at 0.
      if (counter > 1000000){
          counter = 0;
      }
	  return counter ++;
  }

}
