/*
 * Routes one XML request document to the handler that its configured action names, and returns the
 * response document. dispatch reads the operation id, action and subsystem from the request and
 * finds the action element in ConfigDocument. It then loads and registers the subsystem, passes
 * the Session node to ApplicationContext, fires a begin event and may check action permission.
 * Next it hands the request to the basic transaction, the basic query, or an EJB or bean named by
 * the operation element. Finally it checks column permission, records elapsed time, writes the log
 * and fires the end event; failures come back as documents carrying an error message.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.context.ApplicationContext;
import cn.welnetor.jraf.db.BasicOperation;
import cn.welnetor.jraf.db.BasicQuery;
import cn.welnetor.jraf.event.Event;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.Constants;
import cn.welnetor.jraf.util.DatetimeUtil;
import cn.welnetor.jraf.util.JDomUtil;
import cn.welnetor.jraf.util.Log;
import cn.welnetor.jraf.util.ReadProperties;
import cn.welnetor.jraf.util.StringUtil;
import cn.welnetor.jraf.util.TipsUtil;
import cn.welnetor.jraf.util.XmlDocPkgUtil;
import cn.welnetor.system.pcmc.sm.LogBean;
import cn.welnetor.system.pcmc.sm.SmPermissionBean;

import java.util.Date;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Stateless dispatcher; every member is static and only the logger is shared between calls.
 */
public final class ActionDispatcher {
    /**
     * logger.
     */
    public static Log logger = new Log("cn.welnetor.jraf.web.SwitchCenter");

    /**
     * 请求入口.
     * 
     * @param reqDoc Document
     * @param req HttpServletRequest
     * @param toBeLog boolean
     * @param accredit boolean
     * @return Document
     */
    public static Document dispatch(Document reqDoc, HttpServletRequest req,
            boolean toBeLog, boolean accredit) {
        // Declared outside the try so the catch can write its error into the handler's response
        // when one already exists.
        Document responseDoc = null;

        XmlDocPkgUtil docPkg = new XmlDocPkgUtil(reqDoc);

        try {
            // Start time for the elapsed attribute and for the slow-request printing threshold
            // further down.
            long t1 = new Date().getTime();
            String now = DatetimeUtil.getNow("yyyy-MM-dd HH:mm:ss");
            // 将时间设置到请求中
            docPkg.getRequest().setAttribute("time", now);

            // 是否打印参数对象
            if (ConfigDocument.isDebug() && toBeLog) {
                System.out
                        .println("=====================REQUEST====================");
                logDocument(reqDoc);
            }

            // 获取操作标识,操作名,子系统名
            String oprID = docPkg.getOprID();
            String action = docPkg.getAction();
            String sysName = docPkg.getSysName();

            // 获取ACTION元素
            Element action2ele = ConfigDocument.getActionElement(sysName,
                    oprID, action);

            String base    = action2ele.getAttributeValue("base");
            String old     = action2ele.getAttributeValue("old");
            String accAttr = action2ele.getAttributeValue("accredit");
            String colacc  = action2ele.getAttributeValue("colacc");
            action2ele.getAttributeValue("rowacc");
            String desc    = action2ele.getAttributeValue("desc");

            // 装载子系统
            try {
                (new SubSystemLoader()).load(0, sysName);
            } catch (Exception x) {
                docPkg.writeErrorMsg(x.getMessage());
                // On a load failure the error is written into the request document, which is
                // returned as the response, so no begin or end event fires.
                return reqDoc;
            }
            ApplicationContext.regSubSys(sysName);

            /**
             * 每次请求时将用户请求中包含的全局参数存入ApplicationContext,
             * 注意这里存入的是Session节点的引用
             */
            Element session = docPkg.getSession();
            // Only a Session element with at least one child is passed on; an absent or empty
            // Session leaves ApplicationContext untouched.
            if (null != session && 0 < session.getChildren().size()) {
                ApplicationContext.setSessionNode(session);
            }

            // EVENT启动监听器
            EventDispatcher.fire(new Event(sysName + '.' + oprID + '.'
                    + action, "begin"), reqDoc);

            // 检查系统级权限
            if (accredit) {
                // Runs only when the caller passes accredit and the action's attribute is exactly
                // "true"; any other value, including a missing one, skips the check.
                if ("true".equals(accAttr)) {
                    if (!SmPermissionBean.checkActionPms(reqDoc)) {
                        // The denial message is the action's desc in brackets followed by the text
                        // for code 00011, e.g. "[desc]" plus that text.
                        docPkg.writeErrorMsg("[" + desc + "]"
                                + TipsUtil.getSysMsgByCode("00011"));
                        return reqDoc;
                    }
                }
            }

            // 替换配置文件中的base
            if (StringUtil.isNotEmpty(base)) {
                // Copies the configured base onto the request's action element so the chosen
                // handler sees it.
                docPkg.getActionEle().setAttribute("base", base);
            }

            /*
             * 基本的新增,修改,删除或者提交
             */
            if (ConfigDocument.isBasicTrans(base)) {
                // Basic transaction is tested before basic query; any other base falls through to
                // the operation-element path.
                responseDoc = (new BasicOperation()).doPost(reqDoc);
            }
            /*
             * 基本的查询操作
             */
            else if (ConfigDocument.isBasicQuery(base)) {

                responseDoc = (new BasicQuery()).doPost(reqDoc);
            }
            /*
             * 非标准的请求
             */
            else {
                // When old is set it must hold a dot after its first character, and the operation
                // name is the part before the first dot, e.g. "user.save" looks up "user". Without
                // such a dot opr stays null and code 00001 is returned.
                Element opr = null;
                // 是否强制指定了操作
                if (StringUtil.isNotEmpty(old)) {
                    // 是否强制指定了本操作的操作名
                    if (old.indexOf(".") > 0) {
                        opr = ConfigDocument.getOprElement(sysName, old
                                .substring(0, old.indexOf(".")));
                    }
                } // 未强制指定
                else {
                    opr = ConfigDocument.getOprElement(sysName, oprID);
                }

                if (null == opr) {
                    docPkg.writeErrorMsg(TipsUtil.getSysMsgByCode("00001"));
                    return reqDoc;
                }

                // When both jndi and bean are non-blank, jndi wins.
                String jndi = opr.getAttributeValue("jndi");
                // 还可以通过bean直接调用
                String bean = opr.getAttributeValue("bean");

                if (StringUtil.isEmpty(jndi) && StringUtil.isEmpty(bean)) {
                    docPkg.writeErrorMsg(TipsUtil.getSysMsgByCode("00004"));
                    return reqDoc;
                }

                // A jndi made only of whitespace falls through to the bean branch.
                if (null != jndi && jndi.trim().length() != 0) {
                    // The naming context is built from the properties at Constants.JNDI_PATH and
                    // closed in the finally block, even when the lookup or call throws.
                    InitialContext ctx = new InitialContext(new ReadProperties().read(Constants.JNDI_PATH));

                    try {
                        // Calls the home's no-argument create, then the remote object's
                        // doPost(org.jdom.Document), both by reflection; the result is cast to
                        // Document.
                        EJBHome handle = (EJBHome) ctx.lookup(jndi);

                        EJBObject obj = (EJBObject) handle.getClass()
                                .getMethod("create").invoke(handle);
                        responseDoc = (Document) obj
                                .getClass()
                                .getMethod("doPost",
                                        new Class[] { Class
                                                .forName("org.jdom.Document") })
                                .invoke(obj, new Object[] { reqDoc });
                    } finally {
                        ctx.close();
                    }
                } // 直接用Class.forName
                else {
                    // The bean class needs a public no-argument constructor and a public
                    // doPost(org.jdom.Document); reflection or cast failures land in the outer
                    // catch.
                    Object obj = Class.forName(bean).newInstance();
                    responseDoc = (Document) obj
                            .getClass()
                            .getMethod("doPost",
                                    new Class[] { Class
                                            .forName("org.jdom.Document") })
                            .invoke(obj, new Object[] { reqDoc });
                }
            }

            if ("true".equals(colacc)) {
                // Column permission is applied to the handler's response, not to the request.
                SmPermissionBean.checkColPms(responseDoc);
            }
            // Elapsed milliseconds are t2 - t1, e.g. 1000 and 1250 give elapsed="250" on the
            // root's Response child. A null response from the handler fails here and is reported
            // through the catch.
            long t2 = new Date().getTime();

            // 记录耗时
            responseDoc.getRootElement().getChild("Response")
                    .setAttribute("elapsed", (t2 - t1) + "");
            // 写日志
            LogBean.writeLog(responseDoc);

            // EVENT关闭监听器
            EventDispatcher.fire(new Event(sysName + '.' + oprID + '.' + action,
                    "end"), responseDoc);

            // 是否打印返回对象
            if ((ConfigDocument.isDebug() && toBeLog) || (t2 - t1 > 3000)) {
                // Printed in debug mode with toBeLog, or whenever the request took more than 3000
                // ms, even with debug off.
                System.out
                        .println("=====================RESPONSE====================");
                logDocument(responseDoc);
            }

            return responseDoc;
        } catch (Exception x) {
            x.printStackTrace();
            // Failures are never rethrown: the code 00005 text, a space and the exception message
            // go into the response if one exists, else into the request.
            Document doc = responseDoc == null ? reqDoc : responseDoc;
            new XmlDocPkgUtil(doc).writeErrorMsg(TipsUtil.getSysMsgByCode("00005") + " " + x.getMessage());
            return doc;
        }
    }

    private static final void logDocument(Document doc) {
        // Serializes the document with GBK encoding, then writes it both to standard output and to
        // the debug log.
        String docStr = JDomUtil.toXML(doc, "GBK", true);

        System.out.println(docStr);
        logger.logDebug(docStr);
    }
}
