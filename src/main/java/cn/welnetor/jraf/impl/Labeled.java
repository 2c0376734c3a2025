package cn.welnetor.jraf.impl;

/**
 * 带有标签的对象。
 */
public interface Labeled {

    /**
     * 返回与此对象关联的标签。
     */
    String getLabel();
}
