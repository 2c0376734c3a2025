package cn.welnetor.jraf.impl;

import java.io.PrintStream;
import java.io.Writer;

/**
 * 日志输出的基类; level: 1 信息及以上, 2 警告及以上, 3 仅错误
 */
public abstract class AbstractLogger
{
	static AbstractLogger instance;

	protected int level = 1;

	public static void setInstance(AbstractLogger logger)
	{
		instance = logger;
	}

	protected abstract void setOutput(PrintStream stream);

	protected abstract void setOutput(Writer writer);

	protected abstract void logInfo(String message);

	protected abstract void logWarning(String message);

	protected abstract void logSevere(String message);
}
