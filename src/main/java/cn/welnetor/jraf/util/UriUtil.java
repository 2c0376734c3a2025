/*
 * Turns relative URIs into full ones by prefixing the server path stored under "request.serv.path"
 * in the current thread's Session, and leaves http, https and ftp URIs unchanged.
 */
package cn.welnetor.jraf.util;

import org.jdom.Element;

/**
 * <p>Title: JRAF Uri工具类 </p>
 *
 * <p>Description:</p>
 *
 */
public final class UriUtil {

  /**
   * 格式化 Uri
   * @param rec Element - 数据
   * @param fieldName String - Uri 字段
   */
  public static void formatUri(Element rec, String fieldName) {
    if (null == rec ||
        StringUtil.isEmpty(fieldName)) {
      return;
    }
    //check field exists
    Element fileNameEle = rec.getChild(fieldName);
    if (null == fileNameEle) {
      return;
    }
    String oldfilename = fileNameEle.getText();
    if (StringUtil.isEmpty(oldfilename)) {
      return;
    }
    String flduri = oldfilename;
    if (!StringUtil.isEmpty(flduri)) {
      flduri = flduri.toLowerCase();
      // The scheme test uses a lowercased copy, but the original text is what is kept or prefixed;
      // for example "img/a.png" with server path "/app/" becomes "/app/img/a.png".
      if (flduri.indexOf("http:") != 0 && flduri.indexOf("https:") != 0
          && flduri.indexOf("ftp:") != 0) {
        Session sess = SessionFactory.getSession();
        String servPath = (String) sess.get("request.serv.path");
        flduri = servPath + oldfilename;
      } else {
        flduri = oldfilename;
      }
    }

    // The field already exists here, so it is rewritten only when the text changed, and the former
    // text is kept in an "old" attribute.
    XmlDocPkgUtil.setChildText(rec, fieldName, flduri, true);
  }

  /**
   * 格式化 Uri
   * @param flduri String
   * @return String
   */
  public static String formatUri(String flduri) {
    if (StringUtil.isEmpty(flduri)) {
      return flduri;
    }

    String lowerUri = flduri.toLowerCase();
    if (lowerUri.indexOf("http:") != 0 && lowerUri.indexOf("https:") != 0
        && lowerUri.indexOf("ftp:") != 0) {
      Session sess = SessionFactory.getSession();
      String servPath = (String) sess.get("request.serv.path");
      flduri = servPath + flduri;
    }

    return flduri;
  }
}
