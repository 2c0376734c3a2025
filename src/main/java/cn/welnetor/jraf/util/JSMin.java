package cn.welnetor.jraf.util;

/**
 * JavaScript 压缩器。仅其类型为异常类 c、d、e 所用。
 */
public class JSMin {
}
