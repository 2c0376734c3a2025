/*
 * Wraps log4j by keeping one wrapper per source name in a static Hashtable, so every Log built
 * with the same key shares one Logger. Building a new wrapper also configures log4j from the
 * properties path stored under "log4j_path" in WelneTorConfig, with a built-in default path. The
 * static configPath holds the last path applied, and log4j is configured again only when that path
 * changes. All logging calls end in the three-argument log method, which turns a level name into a
 * log4j Level.
 */
package cn.welnetor.jraf.util;

import cn.welnetor.jraf.conf.WelneTorConfig;

import java.util.Hashtable;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 对log4J的java log方案的封装类.
 *
 */
public final class Log4jUtil {

    /**
     * 按class名缓存的日志操作实例.
     */
    private static Hashtable instances = null;

    /**
     * 对象的基本记录定位.
     */
    private Logger logger = null;

    /**
     * 配置文件.
     */
    private static String configPath = null;

    /**
     * 获得日志操作实例对象.
     *
     * @return cn.welnetor.jraf.util.Log4jUtil
     * @param usingSource
     */
    public static Log4jUtil getInstance(String usingSource) {
        // The cache is created on the first request, not when the class loads.
        if (instances == null) {
            instances = new Hashtable();
        }
        // A key seen before returns its cached wrapper, so the constructor, and any configuration
        // it does, runs only the first time each key is requested.
        if (instances.containsKey(usingSource)) {
            return (Log4jUtil) instances.get(usingSource);
        } else {
            Log4jUtil logUtil = new Log4jUtil(usingSource);
            instances.put(usingSource, logUtil);
            return logUtil;
        }
    }

    /**
     * 日志操作封装类构造方法.
     *
     * @param source
     */
    private Log4jUtil(String source) {
        logger = LogManager.getLogger(source);

        // 读属性设置开始日志配置.
        String path = WelneTorConfig.getConfiguration().getString("log4j_path",
                "D:\\web\\WEB-INF\\log4j.properties");
        // Configures only when no path has been applied yet or the configured path has changed.
        // For example, the first wrapper finds configPath null and configures; later wrappers with
        // the same path skip this block.
        if (null == configPath || !configPath.equals(path)) {
            try {
                PropertyConfigurator.configure(path);
            } catch (Exception e) {// 配置失败将使用基本配置.
                // If the properties file cannot be applied, log4j's BasicConfigurator is used
                // instead, which adds a console appender to the root logger.
                BasicConfigurator.configure();
                e.printStackTrace();
            }
            // The path is recorded even when configuration failed, so the same path is not tried
            // again by later wrappers.
            configPath = path;
        }
    }

    /**
     * 按配置的路径重新加载log4j配置.
     */
    private static void configure() {
        //设置log4j的初始化配置文件地址
        String path = WelneTorConfig.getConfiguration().getString("log4j_path",
        "D:\\web\\WEB-INF\\log4j.properties");
        // Uses the same changed-path check as the constructor, so calling this with an unchanged
        // path does nothing.
        if (null == configPath || !configPath.equals(path)) {
            try {
                PropertyConfigurator.configure(path);
            } catch (Exception e) { //配置失败将使用基本配置.
                BasicConfigurator.configure();
                e.printStackTrace();
            }
            configPath = path;
        }
    }

    /**
     * log4j的日志输出方法.
     *
     * @param level
     *            String 日志级别名称.
     * @param message
     *            日志信息
     */
    public void log(String level, Object message) {
        // Passes a null throwable, so only the message is logged.
        log(level, message, null);
    }

    /**
     * log4j的日志输出方法.
     *
     * @param level
     *            String
     * @param throwable
     *            错误或异常的接口对象
     */
    public void log(String level, Throwable throwable) {
        // Passes a null message, so only the throwable is logged.
        log(level, null, throwable);
    }

    /**
     * log4j的日志输出方法.
     *
     * @param level
     *            String
     * @param message
     *            日志信息
     * @param throwable
     *            错误或异常的接口对象
     */
    public void log(String level, Object message, Throwable throwable) {
        if (logger != null) {
            // Level.toLevel matches the name regardless of case and gives DEBUG for an unknown
            // name, so a misspelt level is logged at DEBUG.
            logger.log(Level.toLevel(level), message, throwable);
        }
    }
}
