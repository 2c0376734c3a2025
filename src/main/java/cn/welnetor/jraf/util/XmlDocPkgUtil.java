package cn.welnetor.jraf.util;

import cn.welnetor.jraf.context.ApplicationContext;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>Title: JRAF Xml文档包 </p>
 *
 * <p>Description:
 * <Bright>
 *   <SysName> </SysName>
 *   <OprID></OprID>
 *   <Action></Action>
 *   <Session></Session>
 *   <Request ip="" time="">
 *     <Data>
 *       <DataElement1></DataElement1>
 *       <DataElement2/>
 *     </Data>
 *   </Request>
 *   <Response result="1 || 0">
 *     <Data>
 *       <Metadata>
 *         <Fields>
 *           <Field fieldname="" fieldtype="" fieldclasstype="" width="" decimal="">
 *             <Metadata></Metadata>
 *           </Field>
 *         </Fields>
 *       </Metadata>
 *       <Record>
 *
 *       </Record>
 *       <Record>
 *       </Record>
 *     </Data>
 *     <Error></Error>
 *     <Hint></Hint>
 *   </Response>
 * </WelneTor>
 * </p>
 *
 */
public final class XmlDocPkgUtil {
  protected Element sysName = null;
  protected Element oprId = null;
  protected Element action = null;
  protected Element request = null;
  protected Element response = null;
  protected Element result = null;
  protected Attribute resultAttr = null;
  protected Document doc = null;

  /**
   * XmlDocPkgUtil 构造器
   */
  public XmlDocPkgUtil() {
  }

  /**
   * XmlDocPkgUtil 构造器
   * @param xmlDoc Document - Document 对象
   */
  public XmlDocPkgUtil(Document xmlDoc) {
    init(xmlDoc);
  }

  //master Node
  /**
   * 初始化 XmlDocPkgUtil
   * @param xmlDoc Document - Document 对象
   */
  protected void init(Document xmlDoc) {
    try {
      this.doc = xmlDoc;
      Element rootEle = xmlDoc.getRootElement();
      sysName = rootEle.getChild("SysName");
      oprId = rootEle.getChild("OprID");
      action = rootEle.getChild("Action");
      request = rootEle.getChild("Request");
      response = rootEle.getChild("Response");
      resultAttr = response.getAttribute("result");

    } catch (Exception ex) {
      throw new IllegalArgumentException("xmlDoc格式不正确");
    }
  }

  /**
   * 获取 Document
   * @return Document - Document 对象
   */
  public Document getXmlDoc() {
    return doc;
  }

  /**
   * @param xmlDoc Xml Document
   */
  public void setXmlDoc(Document xmlDoc) {
    init(xmlDoc);
  }

  /**
   * 获取系统名节点
   * @return Element
   */
  public Element getSysNameEle() {
    return sysName;
  }

  /**
   * 或取 OprID 节点
   * @return Element
   */
  public Element getOprIDEle() {
    return oprId;
  }

  public Element getActionEle() {
    return action;
  }

  /**
   * 获取 SysName 节点
   * @return String - 返回节点值
   */
  public String getSysName() {
    String v = this.sysName.getText();
    return v;
  }

  /**
   * 获取 OprID 节点
   * @return String - 返回节点值
   */
  public String getOprID() {
    String v = this.oprId.getText();
    return v;
  }

  /**
   * 获取 Action 节点
   * @return String - 返回节点值
   */
  public String getAction() {
    String v = this.action.getText();
    return v;
  }

  /**
   * 获取 Session 节点
   * @return Element
   */
  public Element getSession() {
    Element sess = doc.getRootElement().getChild("Session");
    if (null == sess || 0 == sess.getChildren().size()) {
      //get logon user info
      try {
        Element sessAttribute = ApplicationContext.getSessionNode();
        if (null != sessAttribute) {
          sess = sessAttribute;
        }
      } catch (Exception ex1) {
        ex1.printStackTrace();
      }
    }
    return sess;
  }

  public String getIP() {
    return this.request.getAttributeValue("ip");
  }

  public Timestamp getRequestTime() {
    String timeStr = this.request.getAttributeValue("time");
    if (null == timeStr) {
      return null;
    }

    try {
      SimpleDateFormat fdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      java.util.Date dtd = fdt.parse(timeStr);
      Timestamp ts = new Timestamp(dtd.getTime());
      return ts;
    } catch (Exception ex) {
      throw new IllegalArgumentException("request时期格式不正确");
    }
  }

  public int getPageNo() {
    int i = -1;

    try {
      Element data = this.request.getChild("PageInfo");
      String pageNoStr = data.getChildText("PageNo");
      i = Integer.parseInt(pageNoStr);
    } catch (Exception ex) {
    }

    return i;
  }

  public int getPageSize() {
    int i = -1;
    try {
      Element data = this.request.getChild("PageInfo");
      String pageSzStr = data.getChildText("PageSize");
      i = Integer.parseInt(pageSzStr);
    } catch (Exception ex) {
    }

    return i;
  }

  public String getSortField() {
    Element data = this.request.getChild("PageInfo");
    if (data == null) return null;
    String sfld = data.getChildText("SortField");
    return sfld;
  }

  public String getSortDir() {
    Element data = this.request.getChild("PageInfo");
    if (data == null) return null;
    String sdir = data.getChildText("SortDir");
    return sdir;
  }

  public String getOrderBy() {
    return getOrderBy(null);
  }

  public String getOrderBy(String defOrderBy) {
    Element data = this.request.getChild("PageInfo");
    if (data == null) return defOrderBy;
    String sfld = data.getChildText("SortField");
    String sdir = data.getChildText("SortDir");

    String orderby = null;
    if (StringUtil.isNotEmpty(sfld) &&
        StringUtil.isNotEmpty(sdir) && isSafeOrderBy(sfld, sdir)) {
      orderby = new StringBuffer(" ORDER BY ")
                .append(sfld).append(" ").append(sdir).append(" ")
                .toString();
    } else {
      orderby = defOrderBy;
    }
    return orderby;
  }

  // 仅允许字段名形式的排序字段和 ASC/DESC 排序方向，防止 SQL 注入
  private static boolean isSafeOrderBy(String sfld, String sdir) {
    String dir = sdir.trim();
    return sfld.trim().matches("[A-Za-z0-9_.]+")
        && ("ASC".equalsIgnoreCase(dir) || "DESC".equalsIgnoreCase(dir));
  }

  /**
   * @return String
   */
  public String getResult() {
    return this.resultAttr.getValue();
  }

  /**
   * 获取 Request 节点
   * @return Element
   */
  public Element getRequest() {
    return this.request;
  }

  /**
   * 获取 Response 节点
   * @return Element
   */
  public Element getResponse() {
    return this.response;
  }

  /**
   * 获取 Request Data 节点
   * @return Element
   */
  public Element getRequestData() {
    Element data = this.request.getChild("Data");
    return data;
  }

  /**
   * 获取 Error 节点
   * @return Element
   */
  public Element getError() {
    Element data = this.response.getChild("Error");
    return data;
  }

  /**
   * 获取 Hint 节点
   * @return Element
   */
  public Element getHint() {
    Element data = this.response.getChild("Hint");
    return data;
  }

  public Element getVer() {
    return doc.getRootElement().getChild("Ver");
  }

  //set method
  /**
   * 设置 Result 值
   * @param value String - 值
   */
  public void setResult(String value) {
    this.resultAttr.setValue(value);
  }

  /**
   * 输出错误信息，采用错误码, 信息，由客户端解译显示
   * @param msgCode String - 错误码
   */
  public void writeError(String msgCode) {
    String msg = ConfigDocument.getActMsgByCode(this.getSysName(),
        this.getOprID(), this.getAction(), msgCode);
    Element msgEl = new Element("Msg");
    if (null == msg) {
      msgEl.setText(msgCode);
    } else {
      msgEl.setAttribute("code", msgCode);
      msgEl.setText(msg);
    }
    Element errEl = this.response.getChild("Error");

    errEl.addContent(msgEl);
  }
  
  /**
   *以 msg 为默认错误信息输出错误信息
   * @param msg String - 错误信息
   */
  public void writeErrorMsg(String msg){
      Element errEl = this.response.getChild("Error");
      Element msgEl = new Element("Msg");
      msgEl.setText(msg);
      errEl.addContent(msgEl);
  }

  /**
   * 输出错误信息，采用错误码,注册错误信息，作为排查BUG的特征信息
   * @param msgCode String - 错误码
   * @param defMsg String - 默认错误信息
   */
  public void writeErrorMsg(String msgCode, String defMsg) {
    String msg = ConfigDocument.getActMsgByCode(this.getSysName(),
        this.getOprID(), this.getAction(), msgCode);

    Element msgEl = new Element("Msg");
    if (null == msg) {
      msg = defMsg;
    }
    msgEl.setAttribute("code", msgCode);
    msgEl.setText(msg);

    Element errEl = this.response.getChild("Error");
    errEl.addContent(msgEl);
  }

  /**
   * 输出提示信息，采用提示码, 信息，由客户端解译显示
   * @param msgCode String - 提示码
   */
  public void writeHint(String msgCode) {
    String msg = ConfigDocument.getActMsgByCode(this.getSysName(),
        this.getOprID(), this.getAction(), msgCode);
    Element msgEl = new Element("Msg");
    if (null == msg) {
      msgEl.setText(msgCode);
    } else {
      msgEl.setAttribute("code", msgCode);
      msgEl.setText(msg);
    }
    Element hintEl = this.response.getChild("Hint");
    hintEl.addContent(msgEl);
  }
  
  /** 以 msg 为默认提示信息输出提示信息
   * @param msg String - 提示信息
   */
  public void writeHintMsg(String msg){
      Element hintEl = this.response.getChild("Hint");
      Element msgEl = new Element("Msg");
      msgEl.setText(msg);
      hintEl.addContent(msgEl);
  }

  /**
   * 输出提示信息，采用提示码，注册提示信息，作为排查BUG的特征信息
   * @param msgCode String - 提示码
   * @param defMsg String - 默认提示信息
   */
  public void writeHintMsg(String msgCode, String defMsg) {
    String msg = ConfigDocument.getActMsgByCode(this.getSysName(),
        this.getOprID(), this.getAction(), msgCode);
    Element msgEl = new Element("Msg");
    if (null == msg) {
      msg = defMsg;
    }
    msgEl.setAttribute("code", msgCode);
    msgEl.setText(msg);
    Element hintEl = this.response.getChild("Hint");
    hintEl.addContent(msgEl);
  }

//facade method-------------
  /**
   * 设置 Record 子节点的值，如果原各节点存在，则更新节点文本，如果各节点不存在，则创建，并更新文本
   * @param record Element - Record 节点
   * @param childName String - 子节点名称
   * @param value String - 节点文本
   * @return boolean
   */
  public static boolean setChildText(
      Element record,
      String childName, String value) {
    return setChildText(record, childName, value, true);
  }

  /**
   * 设置 Record 子节点的值，如果原各节点存在，则更新节点文本，如果各节点不存在，则创建，并更新文本
   * @param record Element
   * @param childName String
   * @param value String
   * @param isSaveOldVal boolean - 是否保留原值
   * @return boolean - true 已有节点的值被修改,false 新建节点或值未变化
   */
  public static boolean setChildText(
      Element record,
      String childName, String value, boolean isSaveOldVal) {

    Element fld = record.getChild(childName);
    if (null == fld) {
      fld = new Element(childName);
      fld.setText(value);

      record.addContent(fld);
    } else {
      String val = fld.getText();
      if (!val.equals(value)) {
        fld.setText(value);
        if (isSaveOldVal) {
          fld.setAttribute("old", val);
        }
        return true;
      }
    }

    return false;
  }

  /**
   * 将sourceEle 将 names 对应的各节点的值(文本),拷贝到 targetEle 对应的各节点
   * @param sourceElem Element - 源节点
   * @param targetEle Element - 目标节点
   * @param names String[] - 需要拷贝的各节点名称
   */
  public static void copyValues(Element sourceElem, Element targetEle,
                                String[] names) {
    for (int i = 0; i < names.length; i++) {
      String val = sourceElem.getChildText(names[i]);
      XmlDocPkgUtil.setChildText(targetEle, names[i], val, true);
    }
  }

  /**
   * <p> 将sourceEle 将 names 对应的各节点的值(文本),拷贝到 targetEle 对应的各节点.
   * <p>将源节点内各子节点的值依次填充到目标节点的 names 中指定字段中
   * @param sourceElem Element - 源节点
   * @param targetEle Element - 目标节点
   * @param names String[] - 需要拷贝的各节点名称
   * @param idx int - 从数据源节点拷贝指定 index 的值
   */
  public static void copyValues(Element sourceElem, Element targetEle,
                                String[] names, int idx) {
    for (int i = 0; i < names.length; i++) {
      String fieldName = names[i];
      String newVal = null;
      List fldList = sourceElem.getChildren(fieldName);
      if (fldList.size() >= (idx + 1)) {
        Element rec = (Element) fldList.get(idx);
        newVal = rec.getTextTrim();
      }

      XmlDocPkgUtil.setChildText(targetEle, fieldName, newVal, true);
    }
  }

  public static void copyValues(Element sourceRec, Element targetRec, int idx) throws
      Exception {
    boolean reset = false;
    try {
      Element srcRec = sourceRec;
      Element targetElem = targetRec;
      List tagFldList = targetElem.getChildren();
      for (int i = tagFldList.size() - 1; i >= 0; i--) {
        Element rec = (Element) tagFldList.get(i);
        String tfieldname = rec.getName().trim();
        String newVal = null;
        List fldList = srcRec.getChildren(tfieldname);
        if (fldList.size() >= (idx + 1)) {
          Element fld = (Element) fldList.get(idx);
          newVal = fld.getTextTrim();
        }

        if (null != newVal) {
          rec.setText(newVal);
        } else {
          if (reset) {
            targetElem.removeChild(tfieldname);
          } else {
            rec.setText("");
          }
        }
      }
    } catch (Exception ex) {
      System.out.println("Copy数据失败：" + ex.getMessage());
      throw ex;
    }
  }

  public static void copyValues(Element sourceRec, Element targetRec, int idx,
                                boolean reset) throws
      Exception {
    try {
      Element targetElem = targetRec;
      List tagFldList = targetElem.getChildren();
      for (int i = tagFldList.size() - 1; i >= 0; i--) {
        Element rec = (Element) tagFldList.get(i);
        String tfieldname = rec.getName().trim();
        String newVal = null;
        Element srcRec = sourceRec;
        List fldList = srcRec.getChildren(tfieldname);
        if (fldList.size() >= (idx + 1)) {
          Element fld = (Element) fldList.get(idx);
          newVal = fld.getTextTrim();
        }

        if (null != newVal) {
          rec.setText(newVal);
        } else {
          if (reset) {
            targetElem.removeChild(tfieldname);
          } else {
            rec.setText("");
          }
        }
      }
    } catch (Exception ex) {
      System.out.println("Copy数据失败：" + ex.getMessage());
      throw ex;
    }
  }

  /**
   * 将 sourceEle 下的子节点值，拷贝到 targetEle 的属性中
   * @param sourceEle Element - 源节点
   * @param targetEle Element - 目标节点
   * @param names String[] - 名称
   * @param isClear - 值为空时是否删除 targetEle 中的该属性
   */
  public static void copyValToAttr(Element sourceEle, Element targetEle,
                                   String[] names,
                                   boolean isClear) {
    for (int i = 0; i < names.length; i++) {
      setAttribute(targetEle, names[i],
                    sourceEle.getChildText(names[i]), isClear);
    }
  }

  /**
   * 将 sourceEle 下属性值，拷贝到 targetEle 中
   *
   * @param sourceEle Element - 源节点
   * @param targetEle Element - 目标节点
   * @param names String[] - 属性名称
   * @param isClear boolean - 是否保留原值
   *
   */
  public static void copyAttrToVal(Element sourceEle, Element targetEle,
                                   String[] names,
                                   boolean isClear) {
    for (int i = 0; i < names.length; i++) {
      setChildText(targetEle, names[i],
                    sourceEle.getAttributeValue(names[i]),
                    isClear);
    }
  }

  /**
   * 删除 Record节点的值，如果存在
   *
   * @param record Element -- Record
   * @param fldNames String[] --值名称
   */
  public static void removeValues(Element record, String[] fldNames) {
    if (null == record || null == fldNames) {
      return;
    }

    for (int i = 0; i < fldNames.length; i++) {
      record.removeChildren(fldNames[i]);
    }
  }

  /**
   * 将 sEle节点内的 Attribute 节点 Copy 到 tEle
   *
   * @param sEle Element -- 源元素
   * @param tEle Element -- 目标元素
   */
  public static void copyAttribute(Element sEle, Element tEle) {
    //remove old attribute
    List attList = tEle.getAttributes();
    for (int i = attList.size() - 1; i >= 0; i--) {
      tEle.removeAttribute((Attribute) attList.get(i));
    }

    //setting new attribute
    List attList2 = sEle.getAttributes();
    for (int i = 0; i < attList2.size(); i++) {
      Attribute att = (Attribute) attList2.get(i);
      tEle.setAttribute(att.getName(), att.getValue());
    }
  }

  //--- utility method ----------------------------------------------
  /**
   * 设置节点属性值
   * @param ele Element -- 目标节点
   * @param attName String -- 目标属性名称
   * @param attVal String -- 目标属性值
   * @param isRemoveNull boolean   属性为空时，删除该属性
   */
  public static void setAttribute(Element ele, String attName, String attVal,
                                  boolean isRemoveNull) {
    if (StringUtil.isEmpty(attVal)) {
      if (isRemoveNull) {
        ele.removeAttribute(attName);
      } else {
        ele.setAttribute(attName, "");
      }
    } else {
      ele.setAttribute(attName, attVal);
    }
  }

  /**
   * 创建 Field 节点
   * @param fieldName - 名称
   * @return Element
   */
  public static Element createFieldEle(String fieldName) {
    return createFieldEle(fieldName, "varchar", "String", 0, 0);
  }

  /**
   * 创建 Field 节点
   * @param fieldName - 名称
   * @param fieldType - 类型
   * @param fieldClassType - 类 类型
   * @return Element
   */
  public static Element createFieldEle(String fieldName, String fieldType,
                                       String fieldClassType) {
    return createFieldEle(fieldName, fieldType, fieldClassType, 0, 0);
  }

  /**
   * 创建 Field 节点
   * @param fieldName - 名称
   * @param fieldType - 类型
   * @param fieldClassType - 类 类型
   * @param width - 长度
   * @param decimals - 小数
   * @return Element
   */
  public static Element createFieldEle(String fieldName, String fieldType,
                                       String fieldClassType, int width,
                                       int decimals) {
    Element field = new Element("Field");
    setAttribute(field, "fieldname", fieldName, true);
    setAttribute(field, "fieldtype", fieldType, true);
    setAttribute(field, "fieldclasstype", fieldClassType, true);
    setAttribute(field, "width", Integer.toString(width), true);
    setAttribute(field, "decimal", Integer.toString(decimals), true);
    return field;
  }

  /**
   * 创建 Response 数据
   * @return Element
   */
  public static Element createResponseData() {
    Element fieldData = new Element("Data");
    Element pagInf = new Element("PageInfo");

    Element meta = new Element("Metadata");
    Element fields = new Element("Fields");

    fieldData.addContent(pagInf);
    fieldData.addContent(meta);
    meta.addContent(fields);

    return fieldData;
  }

  /**
   * 创建 Fields 节点
   * @param fields - 名称
   * @return Element
   */
  public static Element createMetaData(String[] fields) {

    Element fieldData = createResponseData();

    Element fieldsEle = fieldData.getChild("Metadata").getChild("Fields");

    for (int i = 0; i < fields.length; i++) {
      Element ele = createFieldEle(fields[i], "varchar", "String", 0, 0);
      fieldsEle.addContent(ele);
    }

    return fieldData;
  }

  public static Element createRecord(String[] fields, String[] values) {
    Element rec = new Element("Record");
    for (int i = 0; i < fields.length; i++) {
      Element fldEl = new Element(fields[i]);
      fldEl.setText(null == values[i] ? "" : values[i]);
      rec.addContent(fldEl);
    }

    return rec;
  }

  /**
   * 设置 PageInfo 信息
   * @param pageElement
   * @param recordCount
   * @param pageCount
   * @param pageSize
   * @param pageNo
   */
  public static void setPageInfo(Element pageElement,
                                 int recordCount,
                                 int pageCount, int pageSize, int pageNo) {
    pageElement.addContent(new Element("RecordCount")
                           .setText(String.valueOf(recordCount)));
    pageElement.addContent(new Element("PageCount")
                           .setText(String.valueOf(pageCount)));
    pageElement.addContent(new Element("PageSize")
                           .setText(String.valueOf(pageSize)));
    pageElement.addContent(new Element("PageNo")
                           .setText(String.valueOf(pageNo)));
  }

}
