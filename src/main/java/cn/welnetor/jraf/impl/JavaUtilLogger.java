/*
 * Adapts AbstractLogger to a java.util.logging Logger. install and installDefault register a new
 * instance through setInstance, and the log methods forward messages to the matching Logger
 * severity. Changing the output stream or writer is not supported; those calls only log a warning.
 */
package cn.welnetor.jraf.impl;

import java.io.PrintStream;
import java.io.Writer;
import java.util.logging.Logger;

/**
 * 基于 java.util.logging.Logger 的日志输出
 * 
 */
public final class JavaUtilLogger extends AbstractLogger {
    private Logger logger;

    private JavaUtilLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * 日志安装
     * 
     * @param logger 谁来输出
     * 
     */
    public static void install(Logger logger) {
    	setInstance(new JavaUtilLogger(logger));
    }

    /**
     * 安装默认日志
     */
    public static void installDefault() {
        Logger logger = Logger.getLogger(AbstractLogger.class.getName());
        setInstance(new JavaUtilLogger(logger));
    }

    /**
     * 忽略输出设置，仅记录警告
     */
    @Override
    protected void setOutput(PrintStream stream) {
        logger.warning("doSetOutput(PrintStream) called on " + getClass() + " instance, ignoring.");
    }

    /**
     * 忽略输出设置，仅记录警告
     */
    @Override
    protected void setOutput(Writer writer) {
        logger.warning("doSetOutput(Writer) called on " + getClass() + " instance, ignoring.");
    }

    /**
     * 输出信息
     */
    @Override
    protected void logInfo(String message) {
        // A message passes when level is at or below its rank: info 1, warning 2, severe 3. For
        // example, level 2 drops info but keeps warning and severe messages.
        if (level <= 1)
            logger.info(message);
    }

    /**
     * 输出警告
     */
    @Override
    protected void logWarning(String message) {
        if (level <= 2)
            logger.warning(message);
    }

    /**
     * 输出严重错误
     */
    @Override
    protected void logSevere(String message) {
        if (level <= 3)
            logger.severe(message);
    }
}
