package cn.welnetor.jraf.impl;

import java.io.Serializable;

import javax.swing.ComboBoxModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public final class DocumentComboSync
  implements Serializable
{
  private final DocumentComboSyncListener listener = new DocumentComboSyncListener(this);
  private Document document;
  private ComboBoxModel comboModel;
  private transient boolean updating;

  public synchronized Document getDocument()
  {
    return this.document;
  }

  public synchronized void setDocument(Document paramDocument) {
    Document localDocument1 = getDocument();
    if (paramDocument == localDocument1)
      return;
    if (localDocument1 != null) {
      localDocument1.removeDocumentListener(this.listener);
      if ((localDocument1 instanceof EditableDocument)) {
        ((EditableDocument)localDocument1).removePropertyChangeListener("editable", this.listener);
      }
    }
    this.document = paramDocument;
    if (paramDocument != null) {
      paramDocument.addDocumentListener(this.listener);

      updateModelFromDocument();

      if ((paramDocument instanceof EditableDocument)) {
        ((EditableDocument)paramDocument).addPropertyChangeListener("editable", this.listener);
        updateModelEnabled();
      }
    }
  }

  public synchronized ComboBoxModel getComboModel() {
    return this.comboModel;
  }

  public synchronized void setComboModel(ComboBoxModel paramComboBoxModel) {
    ComboBoxModel localComboBoxModel = getComboModel();
    if (paramComboBoxModel == localComboBoxModel)
      return;
    if (localComboBoxModel != null) {
      localComboBoxModel.removeListDataListener(this.listener);
      if ((localComboBoxModel instanceof EnableableComboBoxModel)) {
        ((EnableableComboBoxModel)localComboBoxModel).removePropertyChangeListener("enabled", this.listener);
      }
    }
    this.comboModel = paramComboBoxModel;
    if (paramComboBoxModel != null) {
      paramComboBoxModel.addListDataListener(this.listener);

      updateDocumentFromModel();

      if ((paramComboBoxModel instanceof EnableableComboBoxModel)) {
        ((EnableableComboBoxModel)paramComboBoxModel).addPropertyChangeListener("enabled", this.listener);
        updateDocumentEditable();
      }
    }
  }

  final synchronized void updateModelFromDocument() {
    if (tryBeginUpdate()) return;
    try {
      ComboBoxModel localComboBoxModel = getComboModel();
      if (localComboBoxModel == null) return;
      localComboBoxModel.setSelectedItem(getDocumentText(getDocument()));
    } finally {
      endUpdate(); }
  }

  final synchronized void updateModelEnabled()
  {
    if (tryBeginUpdate()) return;
    try {
      ComboBoxModel localComboBoxModel = getComboModel();
      if ((localComboBoxModel instanceof EnableableComboBoxModel)) {
        EnableableComboBoxModel localEnableableModel = (EnableableComboBoxModel)localComboBoxModel;
        boolean bool = ((EditableDocument)getDocument()).isEditable();
        localEnableableModel.setEditable(bool);
        localEnableableModel.setEnabled(bool);
      }
    } finally {
      endUpdate(); }
  }

  final synchronized void updateDocumentFromModel()
  {
    if (tryBeginUpdate()) return;
    try {
      Document localDocument = getDocument();
      if (localDocument == null) return;
      Object localObject1 = getComboModel().getSelectedItem();
      setDocumentText(localDocument, localObject1 != null ? localObject1.toString() : null);
    } finally {
      endUpdate(); }
  }

  final synchronized void updateDocumentEditable() {
    if (tryBeginUpdate()) return;
    try {
      Document localDocument = getDocument();
      if ((localDocument instanceof EditableDocument))
        ((EditableDocument)localDocument).setEditable(((EnableableComboBoxModel)getComboModel()).isEnabled());
    } finally {
      endUpdate(); }
  }

  // Guards against re-entrant updates: returns true if an update is already running.
  private final boolean tryBeginUpdate()
  {
    if (this.updating) {
      return true;
    }
    this.updating = true;
    return false;
  }

  private final void endUpdate() {
    this.updating = false;
  }

  public static String getDocumentText(Document paramDocument) {
    try {
      return paramDocument.getText(0, paramDocument.getLength());
    } catch (BadLocationException localBadLocationException) {
      throw new AssertionError(localBadLocationException);
    }
  }

  public static void setDocumentText(Document paramDocument, String paramString) {
    try {
      paramDocument.remove(0, paramDocument.getLength());
      paramDocument.insertString(0, paramString, null);
    } catch (BadLocationException localBadLocationException) {
      throw new AssertionError(localBadLocationException);
    }
  }
}
