/*
 * Sends every Swing document change (attribute change, insertion or removal) to the owner's
 * onDocumentChanged, which takes no arguments. The owner therefore learns that the text changed,
 * but not how or where.
 */
package cn.welnetor.jraf.impl;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DocumentChangeListener implements DocumentListener {

    final ActionOwner owner;

    /** Creates a new instance of DocumentChangeListener */
    DocumentChangeListener(final ActionOwner actionOwner) {
        owner = actionOwner;
    }

    @Override
    public void changedUpdate(final DocumentEvent de) {
        owner.onDocumentChanged();
    }

    @Override
    public void insertUpdate(final DocumentEvent de) {
        owner.onDocumentChanged();
    }

    @Override
    public void removeUpdate(final DocumentEvent de) {
        owner.onDocumentChanged();
    }
}
