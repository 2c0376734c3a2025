/*
 * Starts scheduled jobs when the web application starts. It points FileUtil at the config and web
 * root paths of the servlet context; then, if the daemonListener.script property is non-blank, it
 * runs that BeanShell script with the TimerJobScheduler singleton bound as timer and starts the
 * scheduler. On shutdown it cancels the scheduler if one was started.
 */
package cn.welnetor.jraf.web;

import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.util.BeanShell;
import cn.welnetor.jraf.util.FileUtil;
import cn.welnetor.jraf.util.TimerJobScheduler;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 应用程序启动监听器，用来实现定时运行控制
 */
public final class DaemonListener implements ServletContextListener {
    private TimerJobScheduler timerJobScheduler = null;
    private ServletContext servletContext = null;

    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        servletContext = null;

        // timerJobScheduler stays null when no script was configured, so there is nothing to
        // cancel.
        if (timerJobScheduler != null) {
            timerJobScheduler.cancel();
        }
    }

    public void contextInitialized(ServletContextEvent servletContextEvent) {
        servletContext = servletContextEvent.getServletContext();

        FileUtil.setHomePath(servletContext.getRealPath("/WEB-INF/config"));
        FileUtil.setWebPath(servletContext.getRealPath("/"));

        String scriptText = (String) WelneTorConfig.getConfiguration().getProperty("daemonListener.script");

        if ((null != scriptText) && (scriptText.trim().length() > 0)) {
            timerJobScheduler = TimerJobScheduler.getInstance();

            try {
                BeanShell bshInterpreter = new BeanShell();

                bshInterpreter.importPackage("java.util");
                bshInterpreter.importPackage("org.quartz");
                bshInterpreter.add("timer", timerJobScheduler);
                bshInterpreter.eval(scriptText);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The scheduler starts even when the script threw, so jobs registered before the
            // failure still run.
            timerJobScheduler.start();
        }
    }
}
