/*
 * Serves an XML request whose root has Action, Request/Data and Response children and returns that
 * same document. doPost dispatches on the Action text: search lists ltstru rows for a type. update
 * sets one row's mtsmf2 by struid, then reruns the same listing so the caller sees the changed
 * rows. Both use the itscfg.database connection with bound parameters.
 */
package cn.welnetor.cfg;

import cn.welnetor.jraf.db.PlatformDao;

import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;

public final class ScriptConfig {

  public Document doPost(Document xmldoc) {
    Element action = xmldoc.getRootElement().getChild("Action");
    String actionvalue = action.getText();

    // Any other action returns the document unchanged; a missing Action element throws
    // NullPointerException.
    if ("search".equals(actionvalue)) return search(xmldoc);
    if ("update".equals(actionvalue)) return update(xmldoc);

    return xmldoc;
  }


  private Document search(Document xmldoc) {
    Element req_element = xmldoc.getRootElement().getChild("Request");
    String type = req_element.getChild("Data").getChildTextTrim("type");

    PlatformDao dao = new PlatformDao("itscfg.database");
    dao.setSql(
   	"select mtsmf2,mtsmft,mttgnm, mtstat, mtfild, mtname, struid from ltstru where mttype=? order by mtordr");
    ArrayList types = new ArrayList();
    types.add(type);
    // The single bind value fills the mttype placeholder.
    dao.setBindValues(types);

    try {

      Element rec = dao.executeQuerySql(-1, -1);
      xmldoc.getRootElement().getChild("Response").addContent(rec);
      // Reached only when the query succeeds; on failure Response gets neither rows nor
      // result="0".
      xmldoc.getRootElement().getChild("Response").setAttribute("result", "0");

    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      dao.releaseConnection();
    }

    return xmldoc;
  }

  private Document update(Document xmldoc) {
    Element req_element = xmldoc.getRootElement().getChild("Request");
    req_element = req_element.getChild("Data");

    String struid = req_element.getChildTextTrim("struid");

    String mtsmf2 = req_element.getChildTextTrim("mtsmf2");

    String type = req_element.getChildTextTrim("type");

    // Bind order must follow the placeholders: mtsmf2 first, then struid.
    String sql = "update ltstru set mtsmf2 = ? where struid = ?";
    ArrayList values = new ArrayList();
    values.add(mtsmf2);
    values.add(struid);

    PlatformDao dao = new PlatformDao("itscfg.database");
    dao.setSql(sql);
    dao.setBindValues(values);

    try {
      // The same DAO is reused for the follow-up listing with new SQL and binds; if the update
      // throws, no listing is attempted.
      dao.executeTransactionSql();

      dao.setSql(
	"select mtsmf2,mtsmft,mttgnm, mtstat,mtfild, mtname, struid from ltstru where mttype=? order by mtordr");
      ArrayList types = new ArrayList();
      types.add(type);
      dao.setBindValues(types);
      Element rec = dao.executeQuerySql(-1, -1);
      xmldoc.getRootElement().getChild("Response").addContent(rec);
      xmldoc.getRootElement().getChild("Response").setAttribute("result", "0");

    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      dao.releaseConnection();
    }

    return xmldoc;
  }


}
