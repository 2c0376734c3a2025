/*
 * Builds and rewrites XML configuration files from rows read through PlatformDao: business files
 * rooted at DataPacket that hold Operation, Action, Request and Field elements, and a table file
 * rooted at Database that holds Table and Field elements. Each static writer queries rows for one
 * message type and returns early when no Record children come back. Otherwise it loads the target
 * file with getDocument, makes sure it has a root with getRootElement, and replaces any entry with
 * the same id or name. It then fills the entry through build* or append* methods and saves it with
 * pesist. Target folders come from WelneTorConfig properties, and values put into SQL literals go
 * through quoteSql first.
 */
package cn.welnetor.cfg.util;

import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.db.PlatformDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * <p>Title: 配置XML生成器</p>
 */

public final class GenXml {
  public static String fileName = "its-business-config.xml";

  /**
   * Private, so instances exist only where the static writers in this class create one each; every
   * builder method works on that instance.
   */
  private GenXml() {
  }

  //生成业务配置文件的根
  public Element createBusinessRootElement(){
    // Root for business files; getRootElement adds it when called with fixed set to true.
    return new Element("DataPacket");
  }

  //生成表配置文件的根
  public Element createTableRootElement(){
    // Root for the table file, carrying a fixed database type attribute; getRootElement adds it
    // when fixed is false.
    return new Element("Database").setAttribute("type","MSSQLSERVER");
  }

  //******** 以下是业务配置文件中的节点 *******

  //生成业务功能节点
  public Element createOperation(Element rt,String id,String bean, String desc) {
    // Removing first means that running a writer again for the same type replaces its Operation
    // rather than adding a second one with the same id. The new element is not attached here, so
    // the caller must fill it and then hand it to addElement with the root.
    this.removeOperation(rt, id);
    Element obj = new Element("Operation").setAttribute("id", id).setAttribute("bean", bean).setAttribute("desc", desc);
    return obj;
  }

  //生成表节点
  public Element createTable(Element rt,String name) {
    // Drops any Table with this name before the new one is built, so a rerun replaces the entry;
    // the caller attaches the returned element with addTableElement. The desc attribute repeats
    // the name.
    this.removeTable(rt, name);
    Element obj = new Element("Table").setAttribute("name", name).setAttribute("desc",name);
    return obj;
  }

  //生成动作节点
  public Element createAction(String name, String desc) {
    Element obj = new Element("Action").setAttribute("name", name).setAttribute("desc", desc);
    return obj;
  }

  //生成动作节点
  public Element createActionWithAccredit(String name, String desc) {
    // Same element as createAction plus accredit set to true; the doUpdate, doCheck and doAccredit
    // builders use it.
    Element obj = new Element("Action").setAttribute("name", name).setAttribute("desc", desc).setAttribute("accredit","true");
    return obj;
  }

  //生成请求节点
  public Element createRequest() {
    // Every Request is written with multi set to false; the builders add its Field children
    // afterwards.
    Element obj = new Element("Request").setAttribute("multi", "false");
    return obj;
  }

  //生成字段节点
  public Element createField(String name, String title, String type,
                             String maxlen, String minlen, String precision, String notnull) {
    // The element carries name, title, type and notnull attributes; notnull is passed as the text
    // true or false.
    Element obj = new Element("Field").setAttribute("name", name).
        setAttribute("title", title).
        setAttribute("type", type);
    obj.setAttribute("notnull", notnull);
    return obj;
  }

  //生成字段节点
  public Element createTableField(String name, String title, String subtype,String subnum, String enter,String tghead,String tgfrmt) {
    // Every argument becomes an attribute. As used in appendTableColumns and its helpers, subtype
    // is 0 for a plain column, 1 for a linked-tag part, 2 for an option subfield and 3 when the
    // tag type is PID*. In those cases subnum is the number of rows found for that subfield group.
    Element obj = new Element("Field")
        .setAttribute("name", name)
        .setAttribute("title", title)
        .setAttribute("subtype",subtype)
        .setAttribute("subnum",subnum)
        .setAttribute("enter", enter)//是否可以换行显示
        .setAttribute("tghead", tghead)
        .setAttribute("tgfrmt", tgfrmt)
        ;
    return obj;
  }

  //******** 以上是业务配置文件中的节点 *******



  //**** 以下是通用DOM方法 ****
  public Document getDocument(String s) {
    Document out = null;
    try {
      File file = new File(s);
      // A missing file is created empty and a Document without a root is returned, so
      // getRootElement adds one; pesist later overwrites the empty file.
      if(!file.exists()){
        file.createNewFile();
        return new org.jdom.Document();
      }
      FileInputStream fs = new FileInputStream(file);
      // Validation is off, and the two features below stop the parser from loading external
      // general and parameter entities.
      SAXBuilder builder = new SAXBuilder(false);
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      out = builder.build(fs);
    }
    catch (Exception ex) {
      // 读不出已有的文件时不返回空文档，以免保存时覆盖其中的其他配置
      throw new RuntimeException("Cannot read " + s, ex);
    }
    return out;
  }

  public Element getRootElement(Document d,boolean fixed) {
    // JDOM throws when a Document has no root, as with a new file from getDocument. The catch then
    // adds DataPacket when fixed is true, or Database otherwise, so the final call finds a root
    // either way.
    try {
      d.getRootElement();
    } catch (Exception ex) {
      if(fixed){
        d.addContent(this.createBusinessRootElement());
      }else{
        d.addContent(this.createTableRootElement());
      }
    }
    return d.getRootElement();
  }

  /**
   * Appends e to p and wraps it in newline and tab text so the file's text follows element depth.
   * Operation gets one tab before it, Action two, Request three and Field four; each is followed
   * by an indent one tab shorter for the parent's end tag. For example, an Action inside an
   * Operation becomes a newline, two tabs, the Action, a newline and one tab. Any other name gets
   * no tabs. Returns p.
   */
  public Element addElement(Element e, Element p) {
    String objName = e.getName();
    String preStr = "";
    String lastStr = "";
    p.addContent("\n");
    if(objName.equals("Operation")){
      preStr="\t";
      lastStr="";
    }else if(objName.equals("Action")){
      preStr="\t\t";
      lastStr="\t";
    }else if(objName.equals("Request")){
      preStr="\t\t\t";
      lastStr="\t\t";
    }else if(objName.equals("Field")){
      preStr="\t\t\t\t";
      lastStr="\t\t\t";
    }
    p.addContent(preStr);
    p.addContent(e);
    // A Field gets no newline after it, so the next Field's leading newline ends its line. The
    // builders add their own newline and three tabs before a Request's end tag.
    if(!objName.equals("Field")){
      p.addContent("\n");
    }
    p.addContent(lastStr);
    return p;
  }

  //添加表格节点
  public Element addTableElement(Element e, Element p) {
    String objName = e.getName();
    String preStr = "\t";
    String lastStr = "";
    p.addContent("\n");
    if(objName.equals("Field")){
      preStr="\t\t";
      lastStr="\t";
    }
    p.addContent(preStr);
    p.addContent(e);
    if(!objName.equals("Field")){
      p.addContent("\n");
    }
    p.addContent(lastStr);
    return p;
  }

  //移除指定id的子节点
  public void removeOperation(Element p, String id) {
    try {
      // Children are scanned from the end because JDOM's getChildren list is live, and removing an
      // element shifts the indices after it. If a child has no id attribute, the comparison
      // throws; the catch prints the error and the scan ends there.
      List l = p.getChildren();
      for (int i = l.size() - 1; i >= 0; i--) {
        Element el = (Element) l.get(i);
        if(el.getAttributeValue("id").equals(id)){
          p.removeContent(el);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  //移除指定name的表格
  public void removeTable(Element p, String name) {
    try {
      // Same backward scan as removeOperation, matching on the name attribute; a child without a
      // name attribute ends the scan through the catch.
      List l = p.getChildren();
      for (int i = l.size() - 1; i >= 0; i--) {
        Element el = (Element) l.get(i);
        if(el.getAttributeValue("name").equals(name)){
          p.removeContent(el);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  public void pesist(Document d, String fileName) {
    // Writes d to fileName in JDOM's pretty format, with GBK as both the declared and the output
    // encoding, and replaces any existing file. Errors are printed rather than thrown, so callers
    // cannot tell whether the save happened.
    try {
      OutputStream os = new FileOutputStream(fileName);
      Format f = Format.getPrettyFormat();
      f.setEncoding("GBK");
      XMLOutputter we = new XMLOutputter(f);
      we.output(d,os);
      os.flush();
      os.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void proxy(String param,String type){
    // Regenerates the Operation for type in business.xml under the edu.mtfolder directory. Its
    // doCreate and doUpdate actions are built from the same query rows, following the same steps
    // as writeBusinessXml.
    String mtType = type;
    // Joins the two JC_JH tables on label and owning-table columns, filtered by the type and
    // ordered by PX. quoteSql keeps an apostrophe in the type inside the literal.
    String sql = "select a.*,b.* from JC_JH_YMDY a,JC_JH_BZGF b where a.DYBQ = b.BM and a.ssb = b.bbm and a.YMCLM = '"+quoteSql(mtType)+"' order by PX";
    Element eleRecord = null;
    PlatformDao dao = new PlatformDao();
    try{
      dao.setSql(sql);
      eleRecord = dao.executeQuerySql(-1,-1);
      List records = eleRecord.getChildren("Record");
      // No rows means nothing to write, so the method returns before the target file is opened.
      if(records==null || records.size() < 1){
        return;
      }
    }catch(Exception ex){
      ex.printStackTrace();
    }

    //获取并根据不同的消息类型将XML输出
    String mtfolder = (String)WelneTorConfig.getConfiguration().getProperty("edu.mtfolder");
    GenXml g = new GenXml();
    // The upper-cased type becomes the Operation id, so types that differ only in case map to the
    // same entry.
    String tmpModelName = mtType.toUpperCase();
    Document businessDoc = g.getDocument(mtfolder + "business.xml");
    Element businessRoot = g.getRootElement(businessDoc,true);
    Element op = g.createOperation(businessRoot, tmpModelName, "com.sunline.szedu.pimc.sm", "");

        //生成新建动作
        Element xmlMark = g.buildCreateAction(tmpModelName,eleRecord);
        // Actions are appended in call order, so the file lists doCreate before doUpdate.
        g.addElement(xmlMark, op);

        //生成doUpdate动作
        xmlMark = g.buildSaveSubmitAction(tmpModelName,eleRecord);

        g.addElement(xmlMark, op);

      // The Operation is attached to the root only after both actions are in it; then the whole
      // document is written back.
      g.addElement(op, businessRoot);


    g.pesist(businessDoc,mtfolder + "business.xml");
  }


  /**
   * 生成/修改MT的面函XML
   * @param tranID String
   */
  private static void writeDocXml(String tranID) {
    // Writes an uptDocu Operation for one message type into doc.xml under its.mtfolder. The rows
    // come from the itscfg.database source.
    String mttype = tranID;
    // Joins structure rows to tag rows on the tag code and orders them by mtordr.
    // writeManagementXml, writeSbXml, writeSwiftXml and writeSwiftTableXml run the same query.
    String sql = "select a.*,b.* from ltstru as a,lttagx as b where a.mttagx = b.tgtagx and a.mttype = '" + quoteSql(mttype) +
        "' order by mtordr";
    Element eleRecord = null;
    PlatformDao dao = new PlatformDao("itscfg.database");
    try {
      dao.setSql(sql);
      eleRecord = dao.executeQuerySql( -1, -1);
      List records = eleRecord.getChildren("Record");
      if (records == null || records.size() < 1) {
        return;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    //获取并根据不同的消息类型将XML输出
    String mtfolder = (String) WelneTorConfig.getConfiguration().getProperty("its.mtfolder");
    GenXml g = new GenXml();
    String tmpModelName = mttype.toUpperCase();
    Document businessDoc = g.getDocument(mtfolder + "doc.xml");
    Element businessRoot = g.getRootElement(businessDoc, true);

    // The desc attribute is the upper-cased type followed by a fixed suffix.
    Element op = g.createOperation(businessRoot, tmpModelName, "com.sunline.its.doc.BasicDocument", tmpModelName+"面函");


    //生成修改业务记录动作
    Element xmlMark = g.buildUptDocuAction(eleRecord);
    g.addElement(xmlMark, op);

    g.addElement(op, businessRoot);

    g.pesist(businessDoc, mtfolder + "doc.xml");
  }

  /**
   * 新建、修改MT面函
   * @param nd Element
   * @return Element
   */
  private Element buildUptDocuAction(Element nd) {
    // Six fixed request fields come first, with tranid the only required one. Then one Field is
    // added per record, in query order.
    Element da = createAction("uptDocu", "新增");
    Element fe = createRequest();

    Element e = createField("tranid", "业务ID", "long", "19", "", "", "true");
    this.addElement(e, fe);

    e = createField("ltprid", "业务名", "String", "6", "", "", "false");
    this.addElement(e, fe);

    e = createField("dldate", "交易日期", "String", "8", "", "", "false");
    this.addElement(e, fe);

    e = createField("rferno", "交易流水", "String", "8", "", "", "false");
    this.addElement(e, fe);

    e = createField("docuno", "面函ID", "long", "19", "", "", "false");
    this.addElement(e, fe);

    e = createField("dcname", "面函名称", "String", "20", "", "", "false");
    this.addElement(e, fe);

    fe.addContent("\n");
    List l = nd.getChildren("Record");
    for (int i = 0 ; i < l.size() ; i++){
      Element record = (Element)l.get(i);
      String BM = record.getChildTextTrim("mtname");
      String CD = record.getChildTextTrim("mtfild");
      String MAXLEN = record.getChildTextTrim("mtleng");
      String TYPE = record.getChildTextTrim("tgfrmt");

      String ZWM = record.getChildTextTrim("mttgnm");

      // The field name is mtfild in lower case, or mttgnm when mtfild is empty or absent. The type
      // is double when tgfrmt contains the letter n, and String otherwise. For example, an empty
      // mtfild with mttgnm Ref and a tgfrmt without n gives a String field named ref.
      String t = "String";
      if("".equals(CD) || CD == null)
        CD = ZWM;
      if(TYPE!=null && !"".equals(TYPE) && TYPE.indexOf("n")!=-1)t = "double";

        e = createField(CD.toLowerCase(), BM, t, MAXLEN, "", "double".equals(t)?"2":"", "false");
        this.addElement(e, fe);
    }
    // The newline and three tabs put the Request's end tag on its own line; addElement then nests
    // the Request inside the Action.
    fe.addContent("\n");
    fe.addContent("\t\t\t");
    addElement(fe, da);
    return da;
  }
  //**MT面函 END

  /**
   * 生成管理表的XML
   * @param tranID String
   */
  private static void writeManagementXml(String tranID) {
    // Writes management.xml under edu.mtfolder, not its.mtfolder like the other writers that query
    // ltstru. The bean name ends with the upper-cased type.
    String mttype = tranID;
    String sql = "select a.*,b.* from ltstru as a,lttagx as b where a.mttagx = b.tgtagx and a.mttype = '" + quoteSql(mttype) +"' order by mtordr";
    Element eleRecord = null;
    PlatformDao dao = new PlatformDao("itscfg.database");
    try {
      dao.setSql(sql);
      eleRecord = dao.executeQuerySql( -1, -1);
      List records = eleRecord.getChildren("Record");
      if (records == null || records.size() < 1) {
        return;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    //获取并根据不同的消息类型将XML输出
    String mtfolder = (String) WelneTorConfig.getConfiguration().getProperty("edu.mtfolder");
    GenXml g = new GenXml();
    String tmpModelName = mttype.toUpperCase();
    Document businessDoc = g.getDocument(mtfolder + "management.xml");
    Element businessRoot = g.getRootElement(businessDoc, true);

    Element op = g.createOperation(businessRoot, tmpModelName, "com.sunline.edu.management."+tmpModelName, "");

    //生成新建业务动作
    Element xmlMark = g.createAction("doCreate", "新建");
    Element fe = g.createRequest();
    fe.addContent("\n");
    fe.addContent("\t\t\t");
    g.addElement(fe,xmlMark);
    g.addElement(xmlMark, op);


    //生成查看动作
    xmlMark = g.createAction("doDetail","查看");
    fe = g.createRequest();
    Element e = g.createField("tranid","主键","long","19","","","true");
    g.addElement(e, fe);
    fe.addContent("\n");
    fe.addContent("\t\t\t");
    g.addElement(fe,xmlMark);
    g.addElement(xmlMark, op);

    //生成删除动作
    xmlMark = g.createAction("doDelete","删除");
    fe = g.createRequest();
    e = g.createField("tranid","主键","long","19","","","true");
    g.addElement(e, fe);
    fe.addContent("\n");
    fe.addContent("\t\t\t");
    g.addElement(fe,xmlMark);
    g.addElement(xmlMark, op);

    //生成创建、修改动作
    xmlMark = g.buildSaveUpdateAction(tmpModelName, eleRecord);
    g.addElement(xmlMark, op);


    g.addElement(op, businessRoot);


    g.pesist(businessDoc, mtfolder + "management.xml");
  }


  private static void writeSbXml(String tranID) {
    // Writes a doUpdate Operation into sb.xml under its.mtfolder, with the bean name ending in the
    // upper-cased type and a fixed desc.
    String mttype = tranID;
    String sql = "select a.*,b.* from ltstru as a,lttagx as b where a.mttagx = b.tgtagx and a.mttype = '" + quoteSql(mttype) +
        "' order by mtordr";
    Element eleRecord = null;
    PlatformDao dao = new PlatformDao("itscfg.database");
    try {
      dao.setSql(sql);
      eleRecord = dao.executeQuerySql( -1, -1);
      List records = eleRecord.getChildren("Record");
      if (records == null || records.size() < 1) {
        return;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    //获取并根据不同的消息类型将XML输出
    String mtfolder = (String) WelneTorConfig.getConfiguration().getProperty("its.mtfolder");
    GenXml g = new GenXml();
    String tmpModelName = mttype.toUpperCase();
    Document businessDoc = g.getDocument(mtfolder + "sb.xml");
    Element businessRoot = g.getRootElement(businessDoc, true);

    Element op = g.createOperation(businessRoot, tmpModelName, "com.sunline.its.sb."+tmpModelName, "收支申报");

    //生成修改业务记录动作
    Element xmlMark = g.buildDoUpdateAction(tmpModelName, eleRecord);
    g.addElement(xmlMark, op);


    g.addElement(op, businessRoot);

    g.pesist(businessDoc, mtfolder + "sb.xml");
  }

  //MT类型是字符串
  private static void writeBusinessXml(String param) {
    // Same steps as proxy for param: query the JC_JH rows, replace the Operation in business.xml,
    // and add doCreate and doUpdate built from those rows.
    String mtType =param;
    String sql = "select a.*,b.* from JC_JH_YMDY a,JC_JH_BZGF b where a.DYBQ = b.BM and a.ssb = b.bbm and a.YMCLM = '"+quoteSql(param)+"' order by PX";
    Element eleRecord = null;
    PlatformDao dao = new PlatformDao();
    try{
      dao.setSql(sql);
      eleRecord = dao.executeQuerySql(-1,-1);
      List records = eleRecord.getChildren("Record");
      if(records==null || records.size() < 1){
        return;
      }
    }catch(Exception ex){
      ex.printStackTrace();
    }

    //获取并根据不同的消息类型将XML输出
    String mtfolder = (String)WelneTorConfig.getConfiguration().getProperty("edu.mtfolder");
    GenXml g = new GenXml();
    String tmpModelName = mtType.toUpperCase();
    Document businessDoc = g.getDocument(mtfolder + "business.xml");
    Element businessRoot = g.getRootElement(businessDoc,true);
    Element op = g.createOperation(businessRoot, tmpModelName, "com.sunline.szedu.pimc.sm", "");

        //生成新建动作
        Element xmlMark = g.buildCreateAction(tmpModelName,eleRecord);
        g.addElement(xmlMark, op);

        //生成doUpdate动作
        xmlMark = g.buildSaveSubmitAction(tmpModelName,eleRecord);

        g.addElement(xmlMark, op);

      g.addElement(op, businessRoot);


    g.pesist(businessDoc,mtfolder + "business.xml");
  }


  //**** MT类型是字符串 类型的业务配置  START
  //生成更新的动作
  private Element buildDoUpdateAction(String MTType,Element nd){
    // Fixed fields come first: tranid and tename are required and the rest are optional. Then one
    // field per record follows, using the mtfild or mttgnm naming rule and the n-means-double rule
    // of buildUptDocuAction.
    Element da = createAction("doUpdate", "新增/更新");
    Element fe = createRequest();

    Element e = createField("tranid", "外键", "long", "19", "", "", "true");
    this.addElement(e, fe);

    e = createField("ltprid", "业务名", "String", "6", "", "", "false");
    this.addElement(e, fe);

    e = createField("dldate", "交易日期", "String", "8", "", "", "false");
    this.addElement(e, fe);

    e = createField("rferno", "交易流水", "String", "8", "", "", "false");
    this.addElement(e, fe);

    e = createField("tename", "申报表名", "String", "", "", "", "true");
    this.addElement(e, fe);

    e = createField("szpkid", "主键", "String", "", "", "", "false");
    this.addElement(e, fe);

    fe.addContent("\n");
    List l = nd.getChildren("Record");
    for (int i = 0 ; i < l.size() ; i++){
      Element record = (Element)l.get(i);
      String BM = record.getChildTextTrim("mtname");
      String CD = record.getChildTextTrim("mtfild");
      String MAXLEN = record.getChildTextTrim("mtleng");
      String TYPE = record.getChildTextTrim("tgfrmt");

      String ZWM = record.getChildTextTrim("mttgnm");

      String t = "String";
      if("".equals(CD) || CD == null)
        CD = ZWM;
      if(TYPE!=null && !"".equals(TYPE) && TYPE.indexOf("n")!=-1)t = "double";

        e = createField(CD.toLowerCase(), BM, t, MAXLEN, "", "double".equals(t)?"2":"", "false");
        this.addElement(e, fe);
    }
    fe.addContent("\n");
    fe.addContent("\t\t\t");
    addElement(fe, da);
    return da;
  }

  //生成保存提交的动作
  private Element buildSaveSubmitAction(String MTType,Element nd) {
    // Has no fixed fields; every Field comes from a JC_JH row. The name is bm in lower case, the
    // title is zwm and maxlen is cd, and the type is double when txgf contains the letter n.
    Element da = createActionWithAccredit("doUpdate", "保存、提交");
    Element fe = createRequest();

    fe.addContent("\n");
    List l = nd.getChildren("Record");
    for (int i = 0 ; i < l.size() ; i++){
      Element record = (Element)l.get(i);
      String BM = record.getChildTextTrim("zwm");
      String CD = record.getChildTextTrim("bm");
      String MAXLEN = record.getChildTextTrim("cd");
      String TYPE = record.getChildTextTrim("txgf");

      String ZWM = record.getChildTextTrim("bm");

      String t = "String";
      if("".equals(CD) || CD == null)
        CD = ZWM;
      if(TYPE!=null && !"".equals(TYPE) && TYPE.indexOf("n")!=-1)t = "double";

        Element e = createField(CD.toLowerCase(), BM, t, MAXLEN, "", "double".equals(t)?"2":"", "false");
        this.addElement(e, fe);
    }
    fe.addContent("\n");
    fe.addContent("\t\t\t");
    addElement(fe, da);
    return da;
  }

  //生成保存更新的动作
  private Element buildSaveUpdateAction(String MTType,Element nd){
    // Optional tranid and ltprid come first, then the ltstru-based fields, named and typed as in
    // buildUptDocuAction.
    Element da = createActionWithAccredit("doUpdate", "保存、更新");
    Element fe = createRequest();

    Element e = createField("tranid", "主键", "long", "19", "", "", "false");
    this.addElement(e, fe);

    e = createField("ltprid", "业务名", "String", "6", "", "", "false");
    this.addElement(e, fe);

    fe.addContent("\n");
    List l = nd.getChildren("Record");
    for (int i = 0 ; i < l.size() ; i++){
      Element record = (Element)l.get(i);
      String BM = record.getChildTextTrim("mtname");
      String CD = record.getChildTextTrim("mtfild");
      String MAXLEN = record.getChildTextTrim("mtleng");
      String TYPE = record.getChildTextTrim("tgfrmt");

      String ZWM = record.getChildTextTrim("mttgnm");

      String t = "String";
      if("".equals(CD) || CD == null)
        CD = ZWM;
      if(TYPE!=null && !"".equals(TYPE) && TYPE.indexOf("n")!=-1)t = "double";

        e = createField(CD.toLowerCase(), BM, t, MAXLEN, "", "double".equals(t)?"2":"", "false");
        this.addElement(e, fe);
    }
    fe.addContent("\n");
    fe.addContent("\t\t\t");
    addElement(fe, da);
    return da;
  }

  //生成复核动作
  private Element buildCheckAction() {
    // The Request holds required tranid and optype and an optional chckst; accredit is set on the
    // action.
    Element da = createActionWithAccredit("doCheck","复核");
    Element fe = createRequest();

    Element e = createField("tranid","主键","long","19","","","true");
    this.addElement(e, fe);

    e = createField("optype","操作类型","String","20","","","true");
    this.addElement(e, fe);

    e = createField("chckst","是否已复核","String","20","","","false");
    this.addElement(e, fe);
    fe.addContent("\n");
    fe.addContent("\t\t\t");

    this.addElement(fe,da);
    return da;
  }

  private Element buildAccreditAction() {
    // Same three fields as buildCheckAction, under the doAccredit name.
    Element da = createActionWithAccredit("doAccredit","授权");
    Element fe = createRequest();

    Element e = createField("tranid", "主键", "long", "19", "", "", "true");
    this.addElement(e, fe);

    e = createField("optype", "操作类型", "String", "20", "", "", "true");
    this.addElement(e, fe);

    e = createField("chckst", "是否已复核", "String", "20", "", "", "false");
    this.addElement(e, fe);
    fe.addContent("\n");
    fe.addContent("\t\t\t");

    this.addElement(fe, da);
    return da;
  }


  //生成批量更新的动作
  private Element buildBatchUpdateAction(){
    // Same three fields as buildCheckAction, but the action has no accredit attribute.
    Element da = createAction("doUpdateByPKs", "批量修改标记位");
    Element fe = createRequest();

    Element e = createField("tranid", "主键", "long", "19", "", "", "true");
    this.addElement(e, fe);

    e = createField("optype", "操作类型", "String", "20", "", "", "true");
    this.addElement(e, fe);

    e = createField("chckst", "是否已复核", "String", "20", "", "", "false");
    this.addElement(e, fe);
    fe.addContent("\n");
    fe.addContent("\t\t\t");

    this.addElement(fe, da);
    return da;
  }

  //生成查看动作
  private Element buildDetailAction(){
    // doDetail with one required long tranid field.
    Element da = createAction("doDetail","查看");
    Element fe = createRequest();

    Element e = createField("tranid","主键","long","19","","","true");
    this.addElement(e, fe);
    fe.addContent("\n");
    fe.addContent("\t\t\t");

    this.addElement(fe,da);
    return da;
  }

  private Element buildDetailViewAction() {
    // Produces the same element as buildDetailAction.
    Element da = createAction("doDetail","查看");
    Element fe = createRequest();
    Element e = createField("tranid","主键","long","19","","","true");
    this.addElement(e, fe);
    fe.addContent("\n");
    fe.addContent("\t\t\t");

    this.addElement(fe,da);
    return da;
  }

  //生成删除动作
  private Element buildDeleteAction() {
    // doDelete with one required long tranid field.
    Element da = createAction("doDelete","删除");
    Element fe = createRequest();
    Element e = createField("tranid","主键","long","19","","","true");
    this.addElement(e, fe);
    fe.addContent("\n");
    fe.addContent("\t\t\t");
    this.addElement(fe,da);
    return da;
  }

  private Element buildUDetailAction() {
    // doUDetail with one required long tranid field.
    Element da = createAction("doUDetail","经办");
    Element fe = createRequest();
    Element e = createField("tranid","主键","long","19","","","true");
    this.addElement(e, fe);
    fe.addContent("\n");
    fe.addContent("\t\t\t");
    this.addElement(fe,da);
    return da;
  }
  //生成电文查看动作
  private Element buildSDetailAction() {
    // Required tranid plus an optional brchno field.
    Element da = createAction("doSDetail","电文");
    Element fe = createRequest();

    Element e = createField("tranid", "主键", "long", "19", "", "", "true");
    this.addElement(e, fe);

    e = createField("brchno", "机构号", "String", "16", "", "", "false");
    this.addElement(e, fe);

    fe.addContent("\n");
    fe.addContent("\t\t\t");
    this.addElement(fe, da);
    return da;
  }

  //生成新建动作
  private Element buildCreateAction(String MTType,Element nd) {
    // Uses the same JC_JH column mapping as buildSaveSubmitAction, but under doCreate and without
    // accredit.
    Element da = createAction("doCreate", "新建");
    Element fe = createRequest();

    fe.addContent("\n");
    List l = nd.getChildren("Record");
    for (int i = 0; i < l.size(); i++) {
      Element record = (Element) l.get(i);
      String BM = record.getChildTextTrim("zwm");
      String CD = record.getChildTextTrim("bm");
      String MAXLEN = record.getChildTextTrim("cd");
      String TYPE = record.getChildTextTrim("txgf");

      String ZWM = record.getChildTextTrim("bm");

      String t = "String";
      if ("".equals(CD) || CD == null)
        CD = ZWM;
      if (TYPE != null && !"".equals(TYPE) && TYPE.indexOf("n") != -1)t = "double";

      Element e = createField(CD.toLowerCase(), BM, t, MAXLEN, "", "double".equals(t) ? "2" : "",
                              "false");
      this.addElement(e, fe);
    }
    fe.addContent("\n");
    fe.addContent("\t\t\t");
    addElement(fe, da);
    return da;
  }

  private Element buildCreateEmptyAction(){
    // doCreate with a Request that holds no fields.
    Element da = createAction("doCreate","新建");
    Element fe = createRequest();
    fe.addContent("\n");
    fe.addContent("\t\t\t");
    addElement(fe,da);
    return da;
  }

  private Element buildNewSwiftToAction(){
    // The Request holds required tranid and mgtype and an optional long swftno.
    Element da = createAction("newSwiftTo","新增电文");
    Element fe = createRequest();

    Element e = createField("tranid","主键","long","19","","","true");
    this.addElement(e, fe);

    e = createField("mgtype","类型","String","10","","","true");
    this.addElement(e, fe);

    e = createField("swftno","电文ID","long","19","","","false");
    this.addElement(e, fe);
    fe.addContent("\n");
    fe.addContent("\t\t\t");
    this.addElement(fe,da);
    return da;
  }

  private Element buildNewSbAction(){
    // Every field is a String with no maxlen; tranid, tename and ltprid are required.
    Element da = createAction("newSb","新增申报表");
    Element fe = createRequest();
    Element e = createField("tranid","外键","String","","","","true");
    this.addElement(e, fe);
    e = createField("szpkid","主键","String","","","","false");
    this.addElement(e, fe);

    e = createField("tename","申报表类型","String","","","","true");
    this.addElement(e, fe);

    e = createField("ioflag","境内/境外","String","","","","false");
    this.addElement(e, fe);
    e = createField("ltprid","处理码","String","","","","true");
    this.addElement(e, fe);

    fe.addContent("\n");
    fe.addContent("\t\t\t");
    this.addElement(fe,da);
    return da;
  }

  private Element buildNewDocuAction(){
    // Required tranid and dcname, plus an optional long docuno.
    Element da = createAction("newDocu","新增面函");
    Element fe = createRequest();

    Element e = createField("tranid", "主键", "long", "19", "", "", "true");
    this.addElement(e, fe);

    e = createField("dcname", "类型", "String", "19", "", "", "true");
    this.addElement(e, fe);
    e = createField("docuno","面函ID","long","19","","","false");
    this.addElement(e, fe);
    fe.addContent("\n");
    fe.addContent("\t\t\t");
    this.addElement(fe,da);
    return da;
  }

//*MT类型是字符串 END***

  //**从MT的XMLdoc文件的表节点 START**
  private static void writeSwiftXml(String mttype) {
    // Writes an uptSwiftTo Operation into swift.xml under its.mtfolder. The bean name appends the
    // upper-cased type to a fixed prefix, and desc is the type itself.
    String sql = "select a.*,b.* from ltstru as a,lttagx as b where a.mttagx = b.tgtagx and a.mttype = '" + quoteSql(mttype) +
        "' order by mtordr";
    Element eleRecord = null;
    PlatformDao dao = new PlatformDao("itscfg.database");
    try {
      dao.setSql(sql);
      eleRecord = dao.executeQuerySql( -1, -1);
      List records = eleRecord.getChildren("Record");
      if (records == null || records.size() < 1) {
        return;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    //获取并根据不同的消息类型将XML输出
    String mtfolder = (String) WelneTorConfig.getConfiguration().getProperty("its.mtfolder");
    GenXml g = new GenXml();
    String tmpModelName = mttype.toUpperCase();
    Document businessDoc = g.getDocument(mtfolder + "swift.xml");
    Element businessRoot = g.getRootElement(businessDoc, true);

    Element op = g.createOperation(businessRoot, tmpModelName, "com.sunline.its.swift.XXX.SwiftTo"+tmpModelName, tmpModelName);

    //生成修改业务记录动作
    Element xmlMark = g.buildUptSwiftToAction(tmpModelName, eleRecord);
    g.addElement(xmlMark, op);


    g.addElement(op, businessRoot);


    g.pesist(businessDoc, mtfolder + "swift.xml");
  }


  private Element buildUptSwiftToAction(String tranid,Element nd){
    // Six fixed fields come first, with tranid the only required one. Then each record expands in
    // one of three ways, checked in this order: an option list through appendTagFields, a linked
    // tag looked up here, or a single field.
    Element da = createAction("uptSwiftTo", "新增");
    Element fe = createRequest();
    Element e = createField("tranid","业务ID","long","19","","","true");
    this.addElement(e, fe);

    e = createField("swftno","电文ID","long","19","","","false");
    this.addElement(e, fe);

    e = createField("dldate","交易日期","String","8","","","false");
    this.addElement(e, fe);

    e = createField("rferno","交易流水","String","","","","false");
    this.addElement(e, fe);

    e = createField("tranno","业务编码","String","","","","false");
    this.addElement(e, fe);

    e = createField("tstype","交易码","String","","","","false");
    this.addElement(e, fe);



    fe.addContent("\n");
    List l = nd.getChildren("Record");
    for (int i = 0 ; i < l.size() ; i++){
      Element record = (Element)l.get(i);
      String BM = record.getChildTextTrim("mtname");
      String CD = record.getChildTextTrim("mttgnm");
      String CD2 = record.getChildTextTrim("mtfild");
      String MAXLEN = record.getChildTextTrim("mtleng");
      String TYPE = record.getChildTextTrim("tgfrmt");
      // ZWM holds tgtype here and is passed to appendTagFields as the format compared with PID*.
      String ZWM = record.getChildTextTrim("tgtype");
      String MTTAGX = record.getChildTextTrim("mttagx");//取该下标的MTTAGX 用于生成list 类型字段

      String t = "String";
      // The name base falls back from mtfild to mttgnm. It is lower-cased only in the single-field
      // branch, so appendTagFields gets it with its case intact.
      if("".equals(CD2) || CD2 == null) CD2 = CD;
      if(TYPE!=null && !"".equals(TYPE) && TYPE.indexOf("n")!=-1)t = "double";
      String MTOPTI = record.getChildTextTrim("mtopti");

      String TGLNKD = record.getChildTextTrim("tglnkd");
      // A non-empty mtopti takes priority over tglnkd.
      if(MTOPTI!=null && !"".equals(MTOPTI)){
        this.appendTagFields(MTOPTI,CD2,BM,ZWM,MTTAGX,fe);
      }else if(TGLNKD!=null && !"".equals(TGLNKD)){

        // Each lookup uses its own PlatformDao, whose connection is released in finally even when
        // the query fails.
        PlatformDao dao = new PlatformDao("itscfg.database");
        try{
          dao.setSql("select * from lttagx where tgtagx = '"+quoteSql(TGLNKD)+"'");
          Element eleRecord = dao.executeQuerySql(-1,-1);
          List records = eleRecord.getChildren("Record");
          for(int k = 0;k < records.size() ; k++){
            Element record2 = (Element)records.get(k);
            String tgtagx = record2.getChildTextTrim("tgtagx");
            String tgsequ = record2.getChildTextTrim("tgsequ");
            String tgnlin = record2.getChildTextTrim("tgleng");
            String tgfrmt = record2.getChildTextTrim("tgfrmt");
            String tgenme = record2.getChildTextTrim("tgenme");

            String tt = "String";
            // Example: base Amt, tgtagx T9 and tgsequ 2 give the field name amt_t9_2.
            String name = (CD2 + "_"+tgtagx+"_"+tgsequ).toLowerCase();
            if(tgfrmt!=null && !"".equals(tgfrmt) && tgfrmt.indexOf("n")!=-1)tt = "double";

             e = createField(name,tgenme,tt,tgnlin,"","double".equals(tt)?"2":"","false");
             this.addElement(e, fe);

          }
        }catch(Exception ex){
          ex.printStackTrace();
        }finally{
          dao.releaseConnection();
        }
      }else{
       // With neither option list nor linked tag, the record yields one field named by the
       // lower-cased base.
       e = createField(CD2.toLowerCase(),BM,t,MAXLEN,"","double".equals(t)?"2":"","false");
       this.addElement(e, fe);
     }
   }
    fe.addContent("\n");
    fe.addContent("\t\t\t");
    addElement(fe, da);
    return da;
  }

  private Element appendTagFields(String MTOPTI,String PARENT,String PUBLICNAME,String TGFMT,String MTTAGX,Element fe){
      // First adds a String field named PARENT exactly as given. Each option code then adds one
      // field per matching lttagx row to fe, named PARENT_tgtagx_tgsequ in lower case.
      Element e = createField(PARENT,PUBLICNAME ,"String","","","","false");
      this.addElement(e,fe);
    // MTOPTI 按 ",&or" 中的字符拆分
    StringTokenizer objs = new StringTokenizer(MTOPTI, ",&or");
    // Each of the four characters is a delimiter on its own, so A or B yields the codes A and B
    // after trimming. A lower-case o or r inside a code splits it as well.
    while(objs.hasMoreElements()){
      String key = objs.nextElement().toString();
      key = key.trim().toUpperCase();
      // The lookup key is the upper-cased code plus SUBF. When the format is PID* in any case, the
      // first two characters of MTTAGX go in front: code A with MTTAGX T1X gives T1ASUBF. MTTAGX
      // must then be at least two characters long.
      String record = key+"SUBF";
      if("PID*".equalsIgnoreCase(TGFMT)){
        record = MTTAGX.substring(0,2) + record;
      }

      // A separate PlatformDao is opened per option code and released in finally.
      PlatformDao dao = new PlatformDao("itscfg.database");
      try{
        dao.setSql("select * from lttagx where tgtagx = '"+quoteSql(record)+"'");
        Element eleRecord = dao.executeQuerySql(-1,-1);
        List records = eleRecord.getChildren("Record");
        for(int k = 0;k < records.size() ; k++){
          Element record2 = (Element)records.get(k);
          String tgtagx = record2.getChildTextTrim("tgtagx");
          String tgsequ = record2.getChildTextTrim("tgsequ");
          String tgnlin = record2.getChildTextTrim("tgleng");
          String tgfrmt = record2.getChildTextTrim("tgfrmt");
          String tgenme = record2.getChildTextTrim("tgenme");

          String tt = "String";
          String name = (PARENT + "_"+tgtagx+"_"+tgsequ).toLowerCase();
          if(tgfrmt!=null && !"".equals(tgfrmt) && tgfrmt.indexOf("n")!=-1)tt = "double";

           e = createField(name,tgenme,tt,tgnlin,"","double".equals(tt)?"2":"","false");
           this.addElement(e, fe);

        }
      }catch(Exception ex){
        ex.printStackTrace();
      }finally{
        dao.releaseConnection();
      }
    }
    return null;
  }

  //添加关联标签的字段
  private void appendLinkTagFields(String TGLNKD,String PARENT,Element fe){
    // Repeats the linked-tag branch of buildUptSwiftToAction. It adds one field per lttagx row for
    // TGLNKD, named PARENT_tgtagx_tgsequ in lower case, with maxlen taken from tgleng.
    PlatformDao dao = new PlatformDao("itscfg.database");
    try{
      dao.setSql("select * from lttagx where tgtagx = '"+quoteSql(TGLNKD)+"'");
      Element eleRecord = dao.executeQuerySql(-1,-1);
      List records = eleRecord.getChildren("Record");
      for(int k = 0;k < records.size() ; k++){
        Element record2 = (Element)records.get(k);
        String tgtagx = record2.getChildTextTrim("tgtagx");
        String tgsequ = record2.getChildTextTrim("tgsequ");
        String tgleng = record2.getChildTextTrim("tgleng");
        String tgfrmt = record2.getChildTextTrim("tgfrmt");
        String tgenme = record2.getChildTextTrim("tgenme");

        String name = (PARENT + "_"+tgtagx+"_"+tgsequ).toLowerCase();
        String tt = "String";
        if(tgfrmt!=null && !"".equals(tgfrmt) && tgfrmt.indexOf("n")!=-1)tt = "double";

        Element e = createField(name,tgenme,tt,tgleng,"","double".equals(tt)?"2":"","false");
        this.addElement(e, fe);
      }
    }catch(Exception ex){
      ex.printStackTrace();
    }finally{
      dao.releaseConnection();
    }
  }

  //**从MT的XMLdoc文件的表节点 start**
  private static void writeSwiftTableXml(String mttype) {
    // Writes the Table for this type into swiftTable.xml, whose root, when newly created, is
    // Database rather than DataPacket.
    String sql = "select a.*,b.* from ltstru as a,lttagx as b where a.mttagx = b.tgtagx and a.mttype = '" + quoteSql(mttype) +
        "' order by mtordr";
    Element eleRecord = null;
    PlatformDao dao = new PlatformDao("itscfg.database");
    try {
      dao.setSql(sql);
      eleRecord = dao.executeQuerySql( -1, -1);
      List records = eleRecord.getChildren("Record");
      if (records == null || records.size() < 1) {
        return;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    //获取并根据不同的消息类型将XML输出
    String mtfolder = (String) WelneTorConfig.getConfiguration().getProperty("its.mtfolder");
    GenXml g = new GenXml();
    String tmpModelName = mttype.toUpperCase();
    Document tableDoc = g.getDocument(mtfolder + "swiftTable.xml");
    Element tableRoot = g.getRootElement(tableDoc, false);

    // Replaces any Table with the same upper-cased name before the columns are added.
    Element tabl = g.createTable(tableRoot,tmpModelName);

    g.appendTableColumns(tmpModelName,eleRecord,tabl);
    // The newline and one tab put the Table's end tag back at table depth after the last Field's
    // trailing tab.
    tabl.addContent("\n\t");
    g.addTableElement(tabl, tableRoot);


    g.pesist(tableDoc, mtfolder + "swiftTable.xml");
  }


  //生成表字段
  private void appendTableColumns( String tranid,Element nd,Element op){
    // Each record becomes one column or a group of columns: options first, then a linked tag, then
    // a plain column. The column title is always the record's mttagx, and tghead carries a header
    // value from the rows.
    List l = nd.getChildren("Record");
    for(int k = 0;k < l.size() ; k++){
      Element record = (Element)l.get(k);
      String TGTAGX = record.getChildTextTrim("mttgnm");
      String CD = record.getChildTextTrim("mtfild");
      if("".equals(CD) || CD == null) CD = TGTAGX;
      String MTOPTI = record.getChildTextTrim("mtopti");
      String TGLNKD = record.getChildTextTrim("tglnkd");
      String MTTAGX = record.getChildTextTrim("mttagx");
      String TGHEAD = record.getChildTextTrim("tghead");
      String TGFMT = record.getChildTextTrim("tgfrmt");
      String TGFMT2 = record.getChildTextTrim("tgtype");

      String t = "String";
      if(TGFMT!=null && !"".equals(TGFMT) && TGFMT.indexOf("n")!=-1)t = "double";

      if(MTOPTI!=null && !"".equals(MTOPTI)){
        // The option header column keeps CD's case, with subtype 2 and format String.
        Element _d = this.createTableField(CD,MTTAGX,"2","","false",TGHEAD,"String");
        this.addTableElement(_d, op);
            StringTokenizer objs = new StringTokenizer(MTOPTI, ",&or");
            while(objs.hasMoreElements()){
              String key = objs.nextElement().toString();
              key = key.trim().toUpperCase();
              String record2 = key+"SUBF";
              String tgsubt="2";
              // The PID* check reads tgtype here, and a match also switches the subtype from 2 to
              // 3.
              if("PID*".equalsIgnoreCase(TGFMT2)){
                record2 = MTTAGX.substring(0,2) + record2;
                tgsubt="3";
              }

              PlatformDao dao = new PlatformDao("itscfg.database");
              try{
                dao.setSql("select * from lttagx where tgtagx = '"+quoteSql(record2)+"'");
                Element eleRecord = dao.executeQuerySql(-1,-1);
                List records = eleRecord.getChildren("Record");
                for(int k2 = 0;k2 < records.size() ; k2++){
                  Element record3 = (Element)records.get(k2);
                  String tgtagx = record3.getChildTextTrim("tgtagx");
                  String tgsequ = record3.getChildTextTrim("tgsequ");
                  String tgnlin = record3.getChildTextTrim("tgnlin");
                  String tghead = record3.getChildTextTrim("tghead");
                  String name = (CD + "_"+tgtagx+"_"+tgsequ).toLowerCase();
                  String tgfrmt = record3.getChildTextTrim("tgfrmt");
                  String tgfrmt2 = "String";
                  if(tgfrmt!=null && !"".equals(tgfrmt) && tgfrmt.indexOf("n")!=-1)tgfrmt2 = "double";

                   // tgnlin equal to Y in any case sets enter to true. subnum is the size of this
                   // code's row set, so every subfield of one code shares that number.
                   Element e2 = createTableField(name,MTTAGX,tgsubt,records.size()+"","Y".equalsIgnoreCase(tgnlin)?"true":"false",tghead,tgfrmt2);
                   this.addTableElement(e2, op);
                }
              }catch(Exception ex){
                ex.printStackTrace();
              }finally{
                dao.releaseConnection();
              }
            }
      }else if(TGLNKD!=null && !"".equals(TGLNKD)){
        // MTTAGX lands in the parameter named PUBLICNAME, TGLNKD in CD2, which is the code that
        // gets looked up, and CD in PARENT, which is the name prefix.
        this.appendTableTagFields(MTTAGX,TGLNKD,CD,op);

      }else{
        // A plain column has subtype 0, an empty subnum, and a type of double or String from
        // tgfrmt.
        Element _e = this.createTableField(CD.toLowerCase(),MTTAGX,"0","","false",TGHEAD,t);
        this.addTableElement(_e, op);
      }

    }
  }

  private void appendTableSubfields(String MTTAGX,String tgtagx,String MTOPTI,String CD2,String tgfmt,Element op){
      // Works like the option branch of appendTableColumns, but the titles come from tgtagx and
      // the header column's tghead is MTTAGX. The PID* prefix is also taken from tgtagx.
      Element e = createTableField(CD2,tgtagx ,"2","","false",MTTAGX,"String");
      this.addTableElement(e,op);
    StringTokenizer objs = new StringTokenizer(MTOPTI, ",&or");
    while(objs.hasMoreElements()){
      String key = objs.nextElement().toString();
      key = key.trim().toUpperCase();
      String record = key+"SUBF";
      String tgsubt="2";
      if("PID*".equalsIgnoreCase(tgfmt)){
        record = tgtagx.substring(0,2) + record;
        tgsubt="3";
      }

      PlatformDao dao = new PlatformDao("itscfg.database");
      try{
        dao.setSql("select * from lttagx where tgtagx = '"+quoteSql(record)+"'");
        Element eleRecord = dao.executeQuerySql(-1,-1);
        List records = eleRecord.getChildren("Record");
        for(int k = 0;k < records.size() ; k++){
          Element record2 = (Element)records.get(k);
          String tgtagx2 = record2.getChildTextTrim("tgtagx");
          String tgsequ = record2.getChildTextTrim("tgsequ");
          String tgnlin = record2.getChildTextTrim("tgnlin");
          String tghead = record2.getChildTextTrim("tghead");
          String name = (CD2 + "_"+tgtagx2+"_"+tgsequ).toLowerCase();
          String tgfrmt = record2.getChildTextTrim("tgfrmt");
          String tgfrmt2 = "String";
          if(tgfrmt!=null && !"".equals(tgfrmt) && tgfrmt.indexOf("n")!=-1)tgfrmt2 = "double";

          Element e2 = createTableField(name,tgtagx,tgsubt,records.size()+"","Y".equalsIgnoreCase(tgnlin)?"true":"false",tghead,tgfrmt2);
          this.addTableElement(e2,op);
        }
      }catch(Exception ex){
        ex.printStackTrace();
      }finally{
        dao.releaseConnection();
      }
    }
  }

  /**
   * 添加关联标签的表字段
   * @param PUBLICNAME String
   * @param CD2 String
   * @param PARENT String
   * @param records Element
   */
  private void appendTableTagFields(String PUBLICNAME,String CD2,String PARENT,Element records){

    // Queries lttagx for the code held in CD2 and adds one column per row to records. Each column
    // has subtype 1, is titled PUBLICNAME and is named PARENT_tgtagx_tgsequ in lower case, with
    // subnum equal to the row count.
    PlatformDao dao = new PlatformDao("itscfg.database");
    try{
      dao.setSql("select * from lttagx where tgtagx = '"+quoteSql(CD2)+"'");
      Element eleRecord = dao.executeQuerySql(-1,-1);
      List rds = eleRecord.getChildren("Record");
      for(int k = 0;k < rds.size() ; k++){
        Element record = (Element)rds.get(k);
        String tgtagx = record.getChildTextTrim("tgtagx");
        String tgsequ = record.getChildTextTrim("tgsequ");
        String tghead = record.getChildTextTrim("tghead");
        String tgnlin = record.getChildTextTrim("tgnlin");
        String name = (PARENT + "_"+tgtagx+"_"+tgsequ).toLowerCase();

        String tgfrmt = record.getChildTextTrim("tgfrmt");
        String tgfrmt2 = "String";
        if(tgfrmt!=null && !"".equals(tgfrmt) && tgfrmt.indexOf("n")!=-1)tgfrmt2 = "double";

        Element e = createTableField(name,PUBLICNAME,"1",rds.size()+"","Y".equalsIgnoreCase(tgnlin)?"true":"false",tghead,tgfrmt2);
        this.addTableElement(e,records);
      }
    }catch(Exception ex){
      ex.printStackTrace();
    }finally{
      dao.releaseConnection();
    }
  }

  //**从MT的XMLdoc文件的表节点 end**

  //SQL字符串常量中的单引号转义
  private static String quoteSql(String s) {
    // Doubles every apostrophe so the value stays inside a single-quoted SQL literal; for example,
    // a'b becomes a''b. A null comes back as null, and string concatenation then inserts the text
    // null.
    return s == null ? null : s.replace("'", "''");
  }

  public static void main(String[] args) {
  }

}
