package cn.welnetor.jraf.util;

import java.util.Iterator;
import java.util.Map;

import bsh.EvalError;
import bsh.Interpreter;

/**
 * BeanShell脚本解释器的封装
 */
public class BeanShell {

	private final Interpreter interpreter = new Interpreter();

	public void importClass(String className) {
		evalQuietly("import " + className + ";");
	}

	public void importPackage(String packageName) {
		evalQuietly("import " + packageName + ".*;");
	}

	private void evalQuietly(String statement) {
		try {
			interpreter.eval(statement);
		} catch (EvalError e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public void add(String name, Object value) throws EvalError {
		interpreter.set(name, value);
	}

	public void add(String name, int value) throws EvalError {
		interpreter.set(name, value);
	}

	public void add(Map variables) throws EvalError {
		for (Iterator it = variables.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			add(String.valueOf(entry.getKey()), entry.getValue());
		}
	}

	public Object eval(String script) throws EvalError {
		return interpreter.eval(script);
	}
}
