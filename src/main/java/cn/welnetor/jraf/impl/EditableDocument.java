package cn.welnetor.jraf.impl;

import java.beans.PropertyChangeListener;

/** 有可编辑属性并发出<code>editable</code>属性事件的文档（PropertyDocument）。 */
public interface EditableDocument {

    boolean isEditable();

    void setEditable(boolean editable);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
