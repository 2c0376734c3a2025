/*
 * Keeps a Swing Document's text and a ComboBoxModel's selected item mirrored in both directions.
 * When the document is an EditableDocument and the model an EnableableComboBoxModel, it also ties
 * the document's editable flag to the model's enabled state. One listener object is registered on
 * whichever document and model are attached, and the setters move it when either is replaced.
 * Attaching copies state across at once: the document's text goes into the model, or the model's
 * selection into the document, so whichever is attached second takes the other's value. All update
 * methods share the updating flag, which makes any nested update a no-op.
 */
package cn.welnetor.jraf.impl;

import java.io.Serializable;

import javax.swing.ComboBoxModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public final class DocumentComboSync
  implements Serializable
{
  /**
   * A single listener serves both sides, so this same instance must be removed from an old
   * document or model before the reference changes.
   */
  private final DocumentComboSyncListener listener = new DocumentComboSyncListener(this);
  private Document document;
  private ComboBoxModel comboModel;
  /**
   * Transient, so a deserialized instance starts with no update in progress.
   */
  private transient boolean updating;

  public synchronized Document getDocument()
  {
    return this.document;
  }

  public synchronized void setDocument(Document document) {
    Document oldDocument = getDocument();
    if (document == oldDocument)
      return;
    if (oldDocument != null) {
      oldDocument.removeDocumentListener(this.listener);
      if ((oldDocument instanceof EditableDocument)) {
        ((EditableDocument)oldDocument).removePropertyChangeListener("editable", this.listener);
      }
    }
    this.document = document;
    if (document != null) {
      document.addDocumentListener(this.listener);

      updateModelFromDocument();

      if ((document instanceof EditableDocument)) {
        ((EditableDocument)document).addPropertyChangeListener("editable", this.listener);
        // Only reached for an EditableDocument, which updateModelEnabled casts without checking.
        updateModelEnabled();
      }
    }
  }

  public synchronized ComboBoxModel getComboModel() {
    return this.comboModel;
  }

  public synchronized void setComboModel(ComboBoxModel comboModel) {
    ComboBoxModel oldModel = getComboModel();
    if (comboModel == oldModel)
      return;
    if (oldModel != null) {
      oldModel.removeListDataListener(this.listener);
      if ((oldModel instanceof EnableableComboBoxModel)) {
        ((EnableableComboBoxModel)oldModel).removePropertyChangeListener("enabled", this.listener);
      }
    }
    this.comboModel = comboModel;
    if (comboModel != null) {
      comboModel.addListDataListener(this.listener);

      updateDocumentFromModel();

      if ((comboModel instanceof EnableableComboBoxModel)) {
        ((EnableableComboBoxModel)comboModel).addPropertyChangeListener("enabled", this.listener);
        updateDocumentEditable();
      }
    }
  }

  final synchronized void updateModelFromDocument() {
    if (tryBeginUpdate()) return;
    try {
      ComboBoxModel model = getComboModel();
      if (model == null) return;
      // Replaces the selection with the document's full text; for example, a document holding abc
      // makes the selected item the String abc.
      model.setSelectedItem(getDocumentText(getDocument()));
    } finally {
      endUpdate(); }
  }

  final synchronized void updateModelEnabled()
  {
    if (tryBeginUpdate()) return;
    try {
      ComboBoxModel model = getComboModel();
      if ((model instanceof EnableableComboBoxModel)) {
        EnableableComboBoxModel enableableModel = (EnableableComboBoxModel)model;
        boolean editable = ((EditableDocument)getDocument()).isEditable();
        enableableModel.setEditable(editable);
        // Both editable and enabled follow the same flag, so a read-only document leaves the combo
        // neither editable nor enabled.
        enableableModel.setEnabled(editable);
      }
    } finally {
      endUpdate(); }
  }

  final synchronized void updateDocumentFromModel()
  {
    if (tryBeginUpdate()) return;
    try {
      Document document = getDocument();
      if (document == null) return;
      // The model is not null-checked, so callers must reach this only after a model is attached,
      // as setComboModel does.
      Object selected = getComboModel().getSelectedItem();
      setDocumentText(document, selected != null ? selected.toString() : null);
    } finally {
      endUpdate(); }
  }

  final synchronized void updateDocumentEditable() {
    if (tryBeginUpdate()) return;
    try {
      Document document = getDocument();
      if ((document instanceof EditableDocument))
        ((EditableDocument)document).setEditable(((EnableableComboBoxModel)getComboModel()).isEnabled());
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

  public static String getDocumentText(Document document) {
    try {
      // The range 0 to getLength lies inside the document, so a BadLocationException here points
      // to a broken Document.
      return document.getText(0, document.getLength());
    } catch (BadLocationException e) {
      throw new AssertionError(e);
    }
  }

  public static void setDocumentText(Document document, String text) {
    try {
      // Removal and insertion are two separate edits, so document listeners see an empty document
      // between them.
      document.remove(0, document.getLength());
      document.insertString(0, text, null);
    } catch (BadLocationException e) {
      throw new AssertionError(e);
    }
  }
}
