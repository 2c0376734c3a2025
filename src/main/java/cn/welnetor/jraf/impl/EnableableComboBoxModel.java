package cn.welnetor.jraf.impl;

import java.beans.PropertyChangeListener;

/** 有enabled、editable属性并发出属性事件的下拉框模型（PropertyComboBoxModel）。 */
public interface EnableableComboBoxModel {

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void setEditable(boolean editable);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
