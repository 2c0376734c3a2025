package cn.welnetor.jraf.impl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** 把文档、下拉框模型和它们属性的变化交给DocumentComboSync。 */
final class DocumentComboSyncListener
        implements DocumentListener, ListDataListener, PropertyChangeListener {

    final DocumentComboSync owner;

    DocumentComboSyncListener(DocumentComboSync sync) {
        owner = sync;
    }

    public void insertUpdate(DocumentEvent e) {
        owner.updateModelFromDocument();
    }

    public void removeUpdate(DocumentEvent e) {
        owner.updateModelFromDocument();
    }

    public void changedUpdate(DocumentEvent e) {
        owner.updateModelFromDocument();
    }

    public void intervalAdded(ListDataEvent e) {
    }

    public void intervalRemoved(ListDataEvent e) {
    }

    // 选中项改变时 index0 和 index1 都为 -1
    public void contentsChanged(ListDataEvent e) {
        if (e.getIndex0() < 0 && e.getIndex1() < 0)
            owner.updateDocumentFromModel();
    }

    public void propertyChange(PropertyChangeEvent e) {
        if ("editable".equals(e.getPropertyName()))
            owner.updateModelEnabled();
        else if ("enabled".equals(e.getPropertyName()))
            owner.updateDocumentEditable();
    }
}
