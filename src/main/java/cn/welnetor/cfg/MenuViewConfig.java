/*
 * Keeps per-program view settings in menuviewcfg.xml under the home path, each program stored as a
 * root child named by its id. getPridElement and save both re-read the whole file on every call,
 * with no caching. save replaces the child of the same name and rewrites the file in GBK. Also
 * queries searchable field definitions from ltstru and an empty swifti result.
 */
package cn.welnetor.cfg;

import cn.welnetor.jraf.db.PlatformDao;
import cn.welnetor.jraf.util.FileUtil;
import cn.welnetor.jraf.util.JDomUtil;

import java.io.FileOutputStream;

import org.jdom.Document;
import org.jdom.Element;

public final class MenuViewConfig {
  private static String configPath = FileUtil.getHomePath() + "menuviewcfg.xml";

  public static Element getPridElement(String prid) {
    Document docs = loadDocument();
    Element root = docs.getRootElement();
    Element prelement = root.getChild(prid);

    // Null when the file has no child with that name.
    return prelement;
  }


  public static void save(Element prelement) {
    if (null == prelement) return;

    Document docs = loadDocument();
    Element root = docs.getRootElement();

    // The element's own name is the key. removeChild drops only the first child with that name.
    String prid = prelement.getName();

    // 删除修改前的 
    if (null != root.getChild(prid))
      root.removeChild(prid);

    // 保存 
    root.addContent((Element) prelement.detach());

    // detach comes first because JDOM will not add an element that still has a parent; the whole
    // document is then rewritten.
    saveDocument(docs);

  }

  private static Document loadDocument() {
    return JDomUtil.getDocumentByFile(configPath);
  }


  private static void saveDocument(Document doc) {
    try {
      FileOutputStream fos = new FileOutputStream(configPath);
      // Both the declared encoding and the byte conversion use GBK, so the file header matches its
      // bytes.
      fos.write(JDomUtil.toXML(doc, "GBK", true).getBytes("GBK"));
      fos.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  public static Element getSearchFields(String dh) {
    PlatformDao dao = new PlatformDao("itscfg.database");
    dao.setSql(
   	"select mttagx, mtfild,mtname from ltstru where mttype = '" + dh +
   	"' and mtfild is not null and mtfild != '' and mtstat != 'H' order by mtordr");

    try {
      // The result is also printed to standard output. Null is returned when the query throws.
      Element rec = dao.executeQuerySql(-1, -1);
      System.out.print(JDomUtil.toXML(rec));

      return rec;
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      dao.releaseConnection();
    }

    return null;
  }
  
  public static Element getSearchSwiftFields() {
	    PlatformDao dao = new PlatformDao();
	    // The 1=2 condition matches no row, so the result carries no Record data.
	    dao.setSql("select * from swifti where 1=2" );

	    try {
	      Element rec = dao.executeQuerySql(-1, -1);
	      System.out.print(JDomUtil.toXML(rec));

	      return rec;
	    } catch (Exception ex) {
	      ex.printStackTrace();
	    } finally {
	      dao.releaseConnection();
	    }

	    return null;
	  }

}
