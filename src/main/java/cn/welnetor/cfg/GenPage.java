/*
 * Generates JSP pages by running a compiled page template once per page code. generate loads the
 * template's Java source into templateSource. For each code, generatePage queries the field rows
 * joined from JC_JH_YMDY and JC_JH_BZGF and turns each row into a map held in a DataFields. It
 * then evaluates the template in a BeanShell with those values bound and writes the text the
 * script returns to basePath plus the code plus .jsp. getTemplate reads temp/<tmpl>_jsp.java,
 * which jspC produces, so jspC has to run before generate for a new or changed template.
 */
package cn.welnetor.cfg;

import cn.welnetor.cfg.util.DataFields;
import cn.welnetor.cfg.util.GenPageBeanShell;
import cn.welnetor.cfg.util.GenPageOut;
import cn.welnetor.cfg.util.GenPageUtil;
import cn.welnetor.cfg.util.GenXml;
import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.db.PlatformDao;
import cn.welnetor.jraf.util.SessionFactory;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

public final class GenPage {

    /**
     * Read once per instance from the edu.mtfolder property. Every path is built by appending
     * directly to it, so it needs a trailing separator: "temp" would otherwise merge into the
     * folder name.
     */
    private String basePath = (String) WelneTorConfig.getConfiguration()
            .getProperty("edu.mtfolder");
    /**
     * Shared by every generatePage call in one generate run; getTemplate clears and refills it, so
     * it always holds one template plus its appended return statement.
     */
    private StringBuffer templateSource = new StringBuffer();


    public GenPage() {
    }


    /**
     * 生成报文页面
     * @param tmpl String
     * @param ymclms String[]
     */
    public void generate(String tmpl, String[] ymclms) {
        // 得到模板源码
        getTemplate(tmpl);

        // generatePage catches all exceptions, so a failing code is printed and the loop continues
        // with the next one.
        for (int i = 0; i < ymclms.length; i++) {
            generatePage(ymclms[i], tmpl);
        }
    }


    /**
     * The SQL is built from ymclm, rows come back ordered by PX, and the connection is released in
     * finally even when evaluation or saving fails.
     */
    private void generatePage(final String ymclm, final String tmplName) {
        PlatformDao dao = new PlatformDao();

        try {
            // 获取页面上的字段信息
            dao.setSql(
                    "select a.*,b.* from JC_JH_YMDY a,JC_JH_BZGF b where a.DYBQ = b.BM and a.ssb = b.bbm and a.YMCLM = '" +
                    ymclm + "' order by PX");

            StringBuffer pageContent = new StringBuffer();

            Element _recs = dao.executeQuerySql(-1, 1);
            List recs = _recs.getChildren("Record");

            GenPageBeanShell bs = new GenPageBeanShell();

            // 域集合
            DataFields fields = new DataFields();

            String requiredtagx = "";

            for (int p=0; p<recs.size(); p++) {
                Element rec = (Element) recs.get(p);
                HashMap map = new HashMap();
                List children = rec.getChildren();

                // Each child of a Record is one column, keyed by element name; if both joined
                // tables yield the same name, the later element overwrites the earlier in the map.
                for (int j=0; j<children.size(); j++) {
                    Element ele = (Element) children.get(j);
                    map.put(ele.getName(), ele.getText());
                }

                String htmlTagName = "";
                // A missing xxbm gives the string "null" through concatenation; for example, xxbm
                // "NAME" becomes tag name "name".
                htmlTagName = (map.get("xxbm") + "").toLowerCase();
                map.put("htmlTagName", htmlTagName);

                // The ymjb text is the handler body, and empty means no handler; a missing ymjb
                // yields "null", which counts as non-empty here.
                String onchagne = (map.get("ymjb") + "");
                // Two forms of the same call: with tag name "name", onChange is
                // onChange="change_name();" for use as an attribute, and onChange2 is the bare
                // call change_name();.
                map.put("onChange", "".equals(onchagne) ? "" : "onChange=\"change_" + htmlTagName + "();\"");
                map.put("onChange2", "".equals(onchagne) ? "" : "change_" + htmlTagName + "();");

                String changeScript = "";

                // Wraps the ymjb code in a script block declaring function change_<tag>(), which
                // is the name the onChange values call; lines end in CRLF.
                if(!"".equals(onchagne)){

                    changeScript+= "\r\n";
                    changeScript+= "<script language=\"javascript\">\r\n";
                    changeScript+= "function change_" + htmlTagName + "()";
                    changeScript+= "\r\n";
                    changeScript+= "{";
                    changeScript+= "\r\n";
                    changeScript += onchagne;
                    changeScript+= "\r\n";
                    changeScript+= "}";
                    changeScript+= "\r\n";
                    changeScript+= "</script>\r\n";
                }

                map.put("changeScript", changeScript);

                // Fields are stored in PX order, so a template reading fields by position sees the
                // same order as the query.
                fields.addFieldData(map);
            }


            // 输出内容
            SessionFactory.getSession().put("mttype", ymclm);
            // Variables the template script can use: the page code, a fresh output buffer per
            // page, the field list and the row count.
            bs.add("ymclm", ymclm);
            bs.add("out", new GenPageOut());
            bs.add("fields", fields);
            bs.add("fieldsize", recs.size());
            pageContent.append(bs.eval(templateSource.toString()));

            saveToFile(pageContent.toString(), ymclm, tmplName);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dao.releaseConnection();
        }
    }


    /**
     * 将模板jsp编译成java, 在temp目录下
     */
    public void jspC() {
        // Compiles the JSPs under template into Java sources under temp; getTemplate and
        // DataFields read these generated files.
        GenPageUtil.jspC(basePath + "temp", basePath + "template");
    }

    /**
     * 获取模板源代码
     */
    public void getTemplate(String tmpl) {

        // 获取模板源码
        templateSource.setLength(0);
        // The appended return makes eval yield the buffered output. For example, tmpl "Foo" reads
        // basePath + "temp/Foo_jsp.java".
        templateSource.append(
                GenPageUtil.getTemplate(basePath + "temp/" + tmpl + "_jsp.java"))
                .append("\nreturn out.content();");
    }

    /**
     * 保存到文件
     * @param content String
     * @param ymclm String
     */
    public void saveToFile(String content, String ymclm, String tmpl) {
        try {
            // Only this template gets the "MT" prefix: code 103 saves as MT103.jsp, and any other
            // template saves as 103.jsp.
            if("MtSwiftTemplate".equals(tmpl))
                ymclm = "MT" + ymclm;

            // FileWriter truncates any existing page of the same name.
            FileWriter fw = new FileWriter(basePath + ymclm + ".jsp");
            fw.write(content);
            fw.flush();
            fw.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public ArrayList getTmplList(){
        ArrayList tmpls = new ArrayList();

        File[] files = null;
        File file = null;
        String filename = "";
        try {
            // listFiles returns null when the folder is missing; the resulting exception is caught
            // and an empty list is returned.
            files = (new File(basePath + "template")).listFiles();

            for (int i=0; i<files.length; i++) {
                file = files[i];

                if(file.isDirectory()) continue;

                filename = file.getName();

                // Only plain .jsp files count, with the four-character extension cut off:
                // "Page.jsp" gives "Page".
                if(filename.endsWith(".jsp"))
                    tmpls.add(filename.substring(0, filename.length() - 4));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tmpls;
    }


    public Element getymclm() {
        PlatformDao dao = new PlatformDao();

        // Uses a fixed page code, edu, ordered by xxbm; the method returns null when the query
        // throws.
        String sql = "select * from JC_JH_YMDY where ymclm='edu' order by xxbm";

        try {
            dao.setSql(sql);
            return dao.executeQuerySql(-1, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dao.releaseConnection();
        }
        return null;
    }

    /**
     * 生成xml
     * @param tmpl String
     * @param ymclms String[]
     */
    public void generateXml(String tmpl, String[] ymclms) {
        // Each page code is handed to GenXml separately with the same template name.
        for (int i=0; i<ymclms.length; i++) {
            GenXml.proxy(tmpl, ymclms[i]);
        }
    }
}
