package cn.welnetor.jraf.util;

/**
 * 为业务层提供日志操作的功能。
 *
 *
 */
public final class Log {
    private Log4jUtil log4jUtil = null;

    /**
     * constructor.
     */
    public Log(String key) {
        log4jUtil = Log4jUtil.getInstance(key);
    }

    /**
     * 记录error级别日志信息
     *
     * @param message
     *            日志信息
     */
    public void logError(String message) {
        log4jUtil.log("ERROR", message);
    }

    /**
     * 记录error级别日志异常
     *
     * @param throwable 异常信息
     */
    public void logError(Throwable throwable) {
        log4jUtil.log("ERROR", null, throwable);
    }

    /**
     * 记录warn级别日志信息
     *
     * @param message 日志信息
     */
    public void logWarn(String message) {
        log4jUtil.log("WARN", message);
    }

    /**
     * 记录warn级别日志异常
     *
     * @param throwable 异常信息
     */
    public void logWarn(Throwable throwable) {
        log4jUtil.log("WARN", null, throwable);
    }

    /**
     * 记录info级别日志信息
     *
     * @param message 日志信息
     */
    public void logInfo(String message) {
        log4jUtil.log("INFO", message);
    }

    /**
     * 记录info级别日志异常
     *
     * @param throwable 异常信息
     */
    public void logInfo(Throwable throwable) {
        log4jUtil.log("INFO", null, throwable);
    }

    /**
     * 记录debug级别日志信息
     *
     * @param message 日志信息
     */
    public void logDebug(String message) {
        log4jUtil.log("DEBUG", message);
    }

    /**
     * 记录debug级别日志异常
     *
     * @param throwable 异常信息
     */
    public void logDebug(Throwable throwable) {
        log4jUtil.log("DEBUG", null, throwable);
    }
}
