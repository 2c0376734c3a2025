/*
 * Holds the per-field maps GenPage collects and renders one field on demand. getContent takes the
 * map at a position and loads the compiled template for a field type. It then evaluates that
 * template in a fresh BeanShell given the map and an out buffer. Templates come from
 * temp/fields/<type>_jsp.java under the configured folder and are cached per type for the life of
 * this object.
 */
package cn.welnetor.cfg.util;

import cn.welnetor.jraf.conf.WelneTorConfig;

import java.util.ArrayList;
import java.util.HashMap;

public final class DataFields {


    private ArrayList fieldDataList = new ArrayList();

    private HashMap templateCache = new HashMap();


    private String basePath = (String) WelneTorConfig.getConfiguration()
            .getProperty("edu.mtfolder");


    public DataFields() {
    }



    public void addFieldData(java.util.Map fielddata) {
        // Null maps are skipped, so positions count only the maps actually added.
        if(null != fielddata)
            fieldDataList.add(fielddata);
    }

    public String getContent(int fieldidx, final String fieldtype) {
        StringBuffer sbcontent = new StringBuffer();
        StringBuffer tmemplate = new StringBuffer();
        
        tmemplate.append(loadTemplate(fieldtype));


        // fieldidx must be within the added maps, or get throws; the cast relies on callers adding
        // HashMaps.
        HashMap fielddata = (HashMap) fieldDataList.get(fieldidx);

        try {
            GenPageBeanShell gashell = new GenPageBeanShell();
            gashell.add("out", new GenPageOut());
            gashell.add(fielddata);

            // The appended return makes eval yield the buffer's text; on any failure the method
            // returns an empty string.
            tmemplate.append("\nreturn out.content();");

            // 执行脚本
            sbcontent.append(gashell.eval(tmemplate.toString()));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sbcontent.toString();
    }


    private String loadTemplate(final String fieldtype) {
        String tm = (String) templateCache.get(fieldtype);

        // A null result from getTemplate is cached as null, so that type is read again on the next
        // call.
        if(null == tm){
            tm = GenPageUtil.getTemplate(basePath + "temp/fields/" + fieldtype + "_jsp.java");
            templateCache.put(fieldtype, tm);
        }

        return tm;
    }
}
