/*
 * Static helpers that read code tables into HTML: getOptions and getClassOptions build option
 * tags, while getDMMC and getDeptname return one name. Each runs one query and releases the
 * connection before walking the Record children. rec starts as an empty Data element, so a failed
 * query leaves the loops with nothing to read: the option helpers return an empty string, and the
 * lookups return "".
 */
package cn.welnetor.cfg.util;

import cn.welnetor.jraf.db.PlatformDao;

import java.util.List;

import org.jdom.Element;

public final class CfgUtil {

  public static String getOptions(String tablename, String dmbh){
    StringBuffer options = new StringBuffer("");
    PlatformDao dao = new PlatformDao();
    Element rec = new Element("Data");

    try {
      // The table must have dmbh and dmmc columns. A row (01, X) renders as <option
      // value="01">X</option>, sorted by code.
      dao.setSql("select dmbh,dmmc from "+tablename+" order by dmbh");
      rec = dao.executeQuerySql(-1, 1);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      dao.releaseConnection();
    }

    List children = rec.getChildren("Record");
    for(int i=0; i<children.size(); i++){
      Element child = (Element)children.get(i);
      options.append("<option value=\"");
      options.append(child.getChildText("dmbh"));
      options.append("\">" + child.getChildText("dmmc") + "</option>");
    }

    return options.toString();
  }



public static String getDMMC(String table,String dmbh){

	PlatformDao dao = new PlatformDao();
	Element rec = new Element("Data") ;
	
	try{
		dao.setSql("select dmmc from "+table+" where dmbh='"+dmbh+"'");
	rec = dao.executeQuerySql(-1,1);
	}catch(Exception  ex){
		ex.printStackTrace() ;
	}finally{
		dao.releaseConnection() ;
	}
	
	String dmmc = "" ;
	List children = rec.getChildren("Record");
	// When several rows match, the last one read wins.
	for(int i=0;i<children.size();i++){
		Element child=(Element) children.get(i);
		dmmc =  child.getChildText("dmmc") ;
	}
	
	return dmmc ;
}

public static String getClassOptions(String xxdm){
	StringBuffer options = new StringBuffer("");
	PlatformDao dao = new PlatformDao();
	Element rec = new Element("Data");

	try {
		// class_no becomes the option value and class_name the label; no ORDER BY, so the database
		// decides the order.
		dao.setSql("select class_name,class_no from DM_BH where xxcode='"+xxdm+"'");
		rec = dao.executeQuerySql(-1, 1);
	} catch (Exception ex) {
	ex.printStackTrace();
	} finally {
	dao.releaseConnection();
	}
	List children = rec.getChildren("Record");
	for(int i=0; i<children.size(); i++){

	Element child = (Element)children.get(i);
	options.append("<option value=\"");
	options.append(child.getChildText("class_no"));
	options.append("\">" + child.getChildText("class_name") + "</option>");
	}
	return options.toString();
}

public static String getDeptname(String szxzqm){

	PlatformDao dao = new PlatformDao();
	Element rec = new Element("Data") ;
	
	try{
		// The argument is padded with six zeros: "110" looks up deptcode "110000000".
		dao.setSql("select deptname  from  pcmc_dept  where deptcode='"+szxzqm+"000000'");
	rec = dao.executeQuerySql(-1,1);
	}catch(Exception  ex){
		ex.printStackTrace() ;
	}finally{
		dao.releaseConnection() ;
	}
	
	String dmmc = "" ;
	List children = rec.getChildren("Record");
	for(int i=0;i<children.size();i++){
		Element child=(Element) children.get(i);
		dmmc =  child.getChildText("deptname") ;
	}
	
	return dmmc ;
}
}
