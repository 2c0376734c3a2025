/*
 * Abstract description of one subsystem's settings: after parseSysCfg loads it for a servlet
 * context and system name, the getters hand out the XML elements for tables, operations, actions,
 * menus and events, and the mutators rewrite those definitions.
 */
package cn.welnetor.jraf.conf;

import java.io.Serializable;
import java.util.Hashtable;

import javax.servlet.ServletContext;

import org.jdom.Document;
import org.jdom.Element;

 abstract public class SystemConfig implements Serializable{
    
    /**
     * Constant key named for the configuration file path; nothing in this class reads it.
     */
    public final static String CONFIG_ATTR = "CONFIG-FILE-PATH";
    
    public abstract void setSysName(String sysName);
    
    public abstract void setDesc(String desc);
    
	public abstract String getSysName();
	
	public abstract String getDesc();
    
    public SystemConfig(){
	    }
    
    public abstract void parseSysCfg(ServletContext servletCtx, String sysName)throws Exception;
    
    /**
     * Element lookups return JDOM elements by name; getActionElement and getActMsgByCode narrow
     * first by operation, then by action, and the latter also by a message code.
     */
    public abstract Element getTableElement(String tableName);
    
    public abstract Element getOprElement(String oprName);
    
    public abstract Element getActionElement(String oprName, String actionName);
    
    public abstract String getActMsgByCode(String oprName, String actionName,
                                  String code);
    
    public abstract Element getSessionNode();
    
    /**
     * Raw Hashtable views of table and operation definitions and their files, unparameterized, so
     * callers cast the entries.
     */
    public abstract Hashtable getTableConfig();
    
    public abstract Hashtable getTableFile();
    
    public abstract Hashtable getOprConfig();
    
    public abstract Hashtable getOprFile();
    
    public abstract String getDataSourceRef(String dbAlias);
    
    /**
     * DynamicConfiguration reads this to get the per-session parameters that take precedence over
     * the global ones.
     */
    public abstract Configuration getParamConfiguration();
    
    public abstract Element getMenusConfig();
    
    public abstract Element getEventsConfig();

	public abstract Document createOprFile(String oprName) throws Exception;
    
    public abstract Document createTblFile(String tblName) throws Exception;
    
    public abstract void deleteOpr(String tblName, boolean isClearOpr,
                          boolean isClearData) throws Exception;
    
    public abstract void updateOpr(Element tblEle, String tblName, String oprName) throws Exception;
    
    public abstract void deleteAction(String tblName, String oprName, boolean isClearOpr,
    		boolean isClearData) throws Exception;
    
    public abstract void updateAction(Element actEle, String tblName, String oprName) throws Exception;
    
    public abstract void updateTable(Element tblEle, String tblName) throws Exception;

}
