/*
 * Creates an interpreter that pre-imports the output buffer, the format and page helpers,
 * PlatformDao, Element, List and StringTokenizer. Template scripts can therefore use these classes
 * by their short names.
 */
package cn.welnetor.cfg.util;

import cn.welnetor.jraf.db.PlatformDao;
import cn.welnetor.jraf.util.BeanShell;

import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

public final class GenPageBeanShell extends BeanShell {

    public GenPageBeanShell() {
        super();

        super.importClass(GenPageOut.class.getName());
        super.importClass(FormatUtil.class.getName());
        super.importClass(GenPageUtil.class.getName());
        super.importClass(PlatformDao.class.getName());
        super.importClass(Element.class.getName());
        super.importClass(List.class.getName());
        super.importClass(StringTokenizer.class.getName());

    }

}
