/*
 * Loads code-to-text messages once, at class initialization, from the Msg children of the
 * configuration's Msgs element, and looks them up by code; an unknown code returns null.
 */
package cn.welnetor.jraf.util;

import cn.welnetor.jraf.conf.WelneTorConfig;

import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>Title: JRAF 提示信息工具类</p>
 *
 * <p>Description: </p>
 *
 */
public final class TipsUtil {

  private static Hashtable messages = new Hashtable();

  static {
    try {
      Document doc = (Document) WelneTorConfig.getConfiguration().getConfig();
      Element msgs = doc.getRootElement().getChild(
          "Msgs");
      if (null != msgs) {
        List msgList = msgs.getChildren(
            "Msg");
        for (int i = 0; i < msgList.size(); i++) {
          Element msg = (Element) msgList.get(
              i);
          String code = msg.getAttributeValue(
              "code");
          String text = msg.getTextTrim();
          // A repeated code keeps the last text. A Msg without a code attribute makes put throw;
          // the catch reports it, and no later Msg is loaded.
          messages.put(code, text);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static String getSysMsgByCode(String code) {
    return (String) messages.get(code);
  }
}
